package com.base;

import android.app.Activity;

import com.ts.ysdw.RtspData;
import com.ts.ysdw.httputility;
import com.ts.ysdw.utility;
import com.ts.ysdw.videodata;

public class GetVideoAddrThread extends  Thread{
		String m_strUrl;
		videodata mVideoData=null;
public GetVideoAddrThread(Activity act,String strUrl,videodata videodata)
		{
			m_strUrl=strUrl;
			// The record is looked up by province, city and title, and may be null, in which case
			// run stores nothing.
			mVideoData=RtspData.Instance().getVideoData(act, videodata.mStrProvince, videodata.mStrCity, videodata.mStrTitle);
		}
@Override
public 		void run() 
		{
			utility.Log("", "test:GetVideoAddrThread " + m_strUrl);
			StringBuffer strHD=new StringBuffer();
			StringBuffer strLD=new StringBuffer();
			// Both buffers are filled by the call, each left empty when no such address is found;
			// afterwards "&amp;" escapes are turned back into "&", and only found ones are stored.
			httputility.Instance().getVideoSrcFromUrl(m_strUrl,strHD,strLD);
			String strLdAddr=strLD.toString();
			String strHdAddr=strHD.toString().replace("&amp;", "&");
			strLdAddr=strLdAddr.replace("&amp;", "&");
			if(!(strLdAddr.length()==0&&strHdAddr.length()==0))
			{
				if(mVideoData!=null)
				{
					if(strLdAddr.length()>0)
						mVideoData.mStrLDUrl=strLdAddr;
					if(strHdAddr.length()>0)
						mVideoData.mStrHDUrl= strHdAddr;
					// The refresh time is stored in whole seconds since the epoch.
					mVideoData.mLastReflashTime=System.currentTimeMillis()/1000;
					RtspData.Instance().UpdateOrInsert(null, mVideoData);
				}
			}
 		}
}
