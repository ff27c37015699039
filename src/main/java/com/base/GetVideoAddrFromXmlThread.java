/*
 * Fetches a URL on a background thread and saves an rtsp address cut from the response as a stored
 * video's HD address. The constructor looks up that video record through RtspData by province,
 * city and title. run fetches the page, extracts the address and turns "&amp;" back into "&". It
 * then passes the record to RtspData.UpdateOrInsert with a refresh time in seconds.
 */
package com.base;

import android.app.Activity;

import com.ts.ysdw.RtspData;
import com.ts.ysdw.httputility;
import com.ts.ysdw.utility;
import com.ts.ysdw.videodata;

import java.io.IOException;

public class GetVideoAddrFromXmlThread extends  Thread{
	String m_strUrl;
	videodata mVideoData=null;
public GetVideoAddrFromXmlThread(Activity act,String strUrl,videodata videodata)
	{
		m_strUrl=strUrl;
		mVideoData=RtspData.Instance().getVideoData(act, videodata.mStrProvince, videodata.mStrCity, videodata.mStrTitle);
	
	}
@Override
public 		void run() 	
	{
		String strHdAddr=null;
		String strRes = null;
		try {
			strRes = httputility.Instance().getHttpResOverTcpSocket(
					m_strUrl);
		} catch (IOException e) {
			// A failed fetch leaves strRes null, so no address is stored.
			e.printStackTrace();
		}
		
		// the rtsp address sits in a CDATA section: cut up to the next '<' and drop the trailing "]]>"
		if (strRes != null) {
			int nBegin = strRes.indexOf("rtsp://");
			
			// An address at index 0, or one with no '<' after it, leaves strHdAddr null.
			if (nBegin > 0) {
				int  nEnd = strRes.indexOf("<",
						nBegin);
				if (nEnd > 0) {
					strRes = strRes
							.substring(
									nBegin, nEnd);
					if (strRes
							.endsWith("]]>"))
					{
						strHdAddr = strRes
								.substring(
										0,
										 strRes
												.length() - 3);
					}
				}
			}

		}			

		if(!(strHdAddr==null&&strHdAddr==null))
		{
			if(mVideoData!=null )
			{
				strHdAddr=strHdAddr.replace("&amp;", "&");
				if(strHdAddr!=null)
					mVideoData.mStrHDUrl= strHdAddr;
				mVideoData.mLastReflashTime=System.currentTimeMillis()/1000;
				RtspData.Instance().UpdateOrInsert(null, mVideoData);
			}
		}
		utility.Log("", "GetVideoAddrFromXmlThread " + m_strUrl);
	}
}
