/*
 * A background thread fetches one XML list, passes it to RtspData, and reports the videodata for
 * one province, city and title to the listener. When the stored version matches and the last read
 * was under a day ago, it skips the fetch and reports null.
 */
package com.base;

import android.app.Activity;

import com.ts.ysdw.RtspData;
import com.ts.ysdw.config;
import com.ts.ysdw.httputility;
import com.ts.ysdw.mainActivity;
import com.ts.ysdw.utility;
import com.ts.ysdw.videodata;

import java.io.ByteArrayInputStream;

public class LoadCityThread extends Thread {
	
	String m_strUrl,m_strCity,m_strProvince,m_strTitle;
	OnFinishListener mOnFinishListener = null;
	
	public LoadCityThread(String strCurProvince, String strCity,
			String strTitle,String strUrl,OnFinishListener onfinish) {
		m_strUrl = strUrl;
		m_strCity = strCity;
		m_strProvince = strCurProvince;
		m_strTitle = strTitle;
		mOnFinishListener = onfinish;
	}
	/**
	 * Refresh is needed when either version is empty, the versions differ, or the last read is at
	 * least 86400 s old. Example: equal versions read 2 hours ago give false. No main activity
	 * also gives false.
	 */
	boolean IsNeedReflash() {
		boolean bIsNeedReflash = false;
		
		Activity activity = mainActivity.s_MainActivity;
		if (activity != null) {
			String strLoadVer = config
					.Instance().GetLoadFileVersion(activity, m_strUrl);
			String strNowVer = config
					.Instance().GetFileVersion(activity, m_strUrl);
			
			boolean bIsNotUpdate = false;
			if (strLoadVer.length() > 0 && strNowVer.length() > 0 && strNowVer.equals(strLoadVer)) {
				bIsNotUpdate = true;
			}
			
			// Stored as whole seconds since the epoch.
			int nLastReadTime =  utility.Instance().getIntPreferencesValue(activity, "lastReadTime:"+m_strUrl, 0);
			int nNowTime =  (int) (System.currentTimeMillis()/1000);
			//如果超过1天都要更新
			if (bIsNotUpdate && Math.abs(nNowTime-nLastReadTime)<(1*24*60*60)) {
			}
			else
				bIsNeedReflash = true;
		}
		return bIsNeedReflash;
    }
	void DoReturnNull() {
		if (mOnFinishListener != null) {
			mOnFinishListener.OnFinish(null);
		}
	}
	/**
	 * The listener gets null when no refresh is needed or the reply is shorter than 10 characters.
	 * With no activity or no URL, run returns without calling it.
	 */
	public void run() {
		if (!IsNeedReflash()) {
			utility.Log("", "NotNeedReflash!");
			DoReturnNull();
			return;
		}
		
		Activity activity = mainActivity.s_MainActivity;
		if (activity == null || m_strUrl == null)
			return ;
		
		String strBaseUrl = mainActivity.s_strServer + "/xml/";
		utility.Log("", "LoadXml:"+m_strUrl);
		String strUrl = null;
		// Relative names are resolved under the server's /xml/ directory; a URL containing "http:"
		// or "https:" is used as given.
		if (!m_strUrl.contains("http:") && !m_strUrl.contains("https:"))
	        strUrl = strBaseUrl + m_strUrl;
		else
			strUrl = m_strUrl;
		
        String strResult = "";
        strResult = httputility.Instance().getHttpRes(strUrl, true);
        if (strResult == null || strResult.length() < 10) {
        	DoReturnNull();
			return;
        }
        // The version and read time are stored only after a usable reply arrives.
        config.Instance().SaveLoadFileVersion(activity, m_strUrl);
        ByteArrayInputStream in = new ByteArrayInputStream(strResult.getBytes());
        String strNewVersion = config.Instance().GetFileVersion(activity, m_strUrl);
        String strOldVersion = utility.Instance().getPreferencesValue(activity, strUrl + " version","");
        RtspData.Instance().readXML(activity, in, m_strUrl,true,strNewVersion,false);
        int nNowTime =  (int) (System.currentTimeMillis()/1000);
        utility.Instance().SaveIntPreference(activity, "lastReadTime:"+m_strUrl, nNowTime);
        videodata videoDate = RtspData.Instance().getVideoData(activity, m_strProvince,
				m_strCity, m_strTitle);
        // The listener is skipped if the main activity has gone away during the fetch.
        if (mOnFinishListener != null && mainActivity.s_MainActivity != null)
			mOnFinishListener.OnFinish(videoDate);
        
		
	}
}
