/*
 * Scrapes a fetched page for rtsp links and their labels, turning them into named video entries
 * that InitVideo stores through RtspData. getVideoSrcFrom3gpernet drives a loop over
 * getValueFrom3gpernet. That method walks the text with getRtspFrom3gpernet and
 * getDesFrom3gpernet, each returning the index where the next search starts, or -1 to stop. Two
 * adjacent links become one entry with both definitions; a lone link becomes an entry with only
 * its low-definition URL.
 */
package com.ts.ysdw;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Threadgpernet {
	static Threadgpernet _instance = null; 
	public static Threadgpernet Instance() 
	{
		if(_instance == null)
		{
			_instance = new Threadgpernet();
		}
		return _instance;
	}
	/**
	 * Returns -1 only when the fetch yields null or empty text; otherwise 0, even if nothing was
	 * found.
	 */
	int getVideoSrcFrom3gpernet(String strUrl ,List<VideoInfo> lstResult)
	{
		lstResult.clear();
		String strHttpRes = httputility.Instance().getHttpRes(strUrl, true);
		if (strHttpRes != null && strHttpRes.length() > 0)
		{
			  String strRtsp ="";
			  int nNextPos  = 0;
			  StringBuffer buff =  new StringBuffer ();		 
			  // Each pass resumes where the previous entry ended. The method returns once that
			  // index is -1 or an entry comes back with no URL at all.
			  do 
			  {
				  VideoInfo info = new VideoInfo();
					nNextPos = getValueFrom3gpernet(strHttpRes, nNextPos, info);
					if (info == null || (info.m_strHDUrl==null&&info.m_strLDUrl==null)) {
						return 0;
					}
					if (info.m_strName == null || info.m_strName.length() == 0) {

					}
					else {
						lstResult.add(info);
					}
					
			  }while(nNextPos >= 0 && strRtsp != null);
		
			return 0;
		}
		
		return -1;
	}

	
	int getRtspFrom3gpernet(String str,int nNextPos,StringBuffer buff)
	{
		buff.setLength(0);
  		int nBegin = str.indexOf("rtsp://",nNextPos);
		
		if(nBegin < 0)
		{
			return -1;
		}
	
		
		int nEnd1    =    str.indexOf("'", nBegin+7);
		int nEnd2 	 =    str.indexOf("\"", nBegin+7);
		int nEnd = -1;
		
		if(nEnd1 < 0 )
		{
			nEnd = nEnd2;
		}
		else 
		{
			if(nEnd2 < 0)
			{
				nEnd = nEnd1;
			}else {
				nEnd = (nEnd1<nEnd2) ? nEnd1:nEnd2;
			}
			
		}
		
		
		if(nEnd < 0)
		{
			return -1;
		}
		
		buff.append(str.substring(nBegin, nEnd));
	
		return nEnd;
	}
	
	
	/**
	 * Takes the label between the next '>' and the following '<' and returns the '<' index, or -1
	 * if either is missing.
	 */
	int getDesFrom3gpernet(String str,int nNextPos,StringBuffer buff)
	{
		buff.setLength(0);
		int nBegin = str.indexOf(">",nNextPos);
		int nEnd = -1;
		if(nBegin < 0)
		{
			return -1;
		}
		nEnd   =  str.indexOf("<",nBegin+1);
		if (nEnd < 0) {
			return -1;
		}
		buff.append(str.substring(nBegin+1,  nEnd));
		return nEnd;
	}
	
	int getValueFrom3gpernet(String str,int nNextPos,VideoInfo info)
	{
		StringBuffer buff =  new StringBuffer ();
		int nPos1 = -1;
		int nPos2 = -1;
		int nPos3 = -1;
		int nPos4 = -1;
		String strRtsp1 = "";
		String strDes1 = "";
		String strRtsp2 = "";
		String strHdDes = "";
		nPos1 = getRtspFrom3gpernet(str, nNextPos, buff);
		strRtsp1 = buff.toString();
		if (nPos1 < 0) {
			return -1;
		}
		nPos2 = getDesFrom3gpernet(str, nPos1, buff);
		strDes1 = buff.toString();
		if (nPos2 < 0) {
			return -1;
		}
		nPos3 = getRtspFrom3gpernet(str, nPos2, buff);
		strRtsp2 = buff.toString();
		// With no second link, only the low-definition URL and the name are set, and -1 ends the
		// caller's loop.
		if (nPos3 < 0) {
			if (info == null) {
				info = new VideoInfo();
			}
			info.m_strLDUrl = strRtsp1;
			info.m_strName = strDes1;
			return -1;
		}
		nPos4 = getDesFrom3gpernet(str, nPos3, buff);
		strHdDes = buff.toString();
		if (nPos4 < 0) {
			return -1;
		}
		
		// Markup between the first label and the second link puts them in separate rows. Only the
		// first link is used, and returning nPos2 lets the next call start at the second.
		String strTemp =  str.substring(nPos2, nPos3);
		


		if (strTemp.contains("<br/>") ||strTemp.contains("</tr>") || strTemp.contains("<tr>") ) {
			if (info == null) {
				info = new VideoInfo();
			}
			
			info.m_strLDUrl = strRtsp1;
			info.m_strName  = strDes1;
			return nPos2;
		}
		
		if (info == null) {
			info = new VideoInfo();
		}
		// The character tests on the two labels decide which link is low definition; if neither
		// matches, the first link is taken as high definition.
		if (strDes1.contains("普") ||  strHdDes.contains("清")) {
			info.m_strLDUrl = strRtsp1;
			info.m_strHDUrl = strRtsp2;
		}
		else {
			info.m_strLDUrl = strRtsp2;
			info.m_strHDUrl = strRtsp1;
		}
		info.m_strName      = strDes1;
		String strTmp = str.substring(nNextPos, nPos4);
		String key = "class=\"taste_title taste_online\">"; 
		if (strTmp.contains("class=\"taste_title taste_offline\"")) {
			info.m_strName ="";
		}
		else if (strTmp.contains(key)) {		
			int pos1 = strTmp.indexOf(key);
			int pos2= strTmp.indexOf("<", pos1+key.length());
			if (pos1>0 && pos2 > 0) {	
				String name = strTmp.substring(pos1+key.length(),pos2);
				name.trim();
				// Strips every CR, LF, tab and space, inner ones included: " Road A\n" becomes
				// "RoadA".
				String regEx="[\r\n\t ]";

				Pattern p   =   Pattern.compile(regEx);   
                Matcher m = p.matcher(name);

				info.m_strName = m.replaceAll("").trim();
			}
		}
		else {
			key ="<br/>";
			int pos1 = strTmp.indexOf(key);
			int pos2= strTmp.indexOf("<", pos1+key.length());
			if (pos1>0 && pos2 > 0) {	
				String name = strTmp.substring(pos1+key.length(),pos2);
				String regEx="[\r\n\t ]";

				Pattern p   =   Pattern.compile(regEx);   
                Matcher m = p.matcher(name);

				info.m_strName = m.replaceAll("").trim();
			}
		}
	
		return nPos4;
	}

	
	/**
	 * Returns 0 when at least one entry was stored, -1 otherwise; bIsFirstLoad picks FirstInsert
	 * over InsertOrUpdate for every entry.
	 */
	public int InitVideo(Activity ctx, String strProvince, String strCity,
			String strUrl,String title,boolean bIsFirstLoad) {
		
		
		List<VideoInfo> lstResult = new  ArrayList<VideoInfo>();
		getVideoSrcFrom3gpernet(strUrl, lstResult);
		if (lstResult != null && lstResult.size() > 0) {
		for(int i = 0; i < lstResult.size(); i++)
			{
				VideoInfo info = lstResult.get(i);
				if(bIsFirstLoad)
				{
					RtspData.Instance().FirstInsert(ctx,
							strProvince, strCity, info.m_strName, title,
							info.m_strHDUrl,info.m_strLDUrl, "20", null);
				}
				else
				{
					RtspData.Instance().InsertOrUpdate(ctx,
							strProvince, strCity, info.m_strName, title,
							info.m_strHDUrl,info.m_strLDUrl, "20", null);
				}
			}
			return 0;
		}
		
		return -1;
	}
	final int HTTPUPDATE_TIME     = 60*60*24*10;

}
