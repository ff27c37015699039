/*
 * Talks to a road-view video server: it builds signed request URLs, fetches video lists and stores
 * each entry through RtspData. Every request is signed the same way: "gtmobile", the current Unix
 * time in seconds and MD5_KEY go through MD5.Encode2Md5, and the time and result are sent as
 * timestamp and authstring. InitCity refreshes stored city rows by calling InitVideo, which parses
 * a plain XML reply with DOM. InitNbVideo instead unpacks a Base64, compressed XML payload and
 * parses it with SAX.
 */
package com.ts.ysdw;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.base.GZipUtils;
import com.base.MonitoryPointBean;
import com.base.MonitoryPointHandle;
import com.cellcom.MD5;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class cellcomHuNan
{
	/**
	 * Prefix for every URL the get*Url methods build; it starts empty.
	 */
	public static String SERVER_ADDR = "";
	/**
	 * Appended after "gtmobile" and the timestamp before encoding, at all four signing sites.
	 */
	public static String MD5_KEY = "";
	static cellcomHuNan _instance = null;
	String ICMPNAME = "&icpname=gtmobile";
	String VERSION         ="&version=2.01";
	String GET_CITYLIST  ="/RoadViewServer/roadview_get_citylist.flow?1=1";
	String GET_ADDRLIST ="/RoadViewServer/roadview_get_addrlist_new.flow?";
	String GET_VIDEOLIST="/RoadViewServer/roadview_get_videolist.flow?";

	/**
	 * Sent as the imsi parameter; Init overwrites this default with the device's subscriber ID.
	 */
	String  IMSI                 = "310260000000000";
	public static cellcomHuNan Instance()
	{
		if (_instance == null)
		{
			_instance = new cellcomHuNan();
		}
		return _instance;
	}
    /**
     * Returns the text of the first element named strName anywhere below in, not only among direct
     * children. Returns "" when there is no such element or it has no child.
     */
    String	getChildValue(String strName, Element in)
	{
		String res = "";
		NodeList nl = in.getElementsByTagName(strName);
		if (nl != null && (nl.getLength() > 0))
		{
			Element substance = (Element) nl.item(0);
			if (substance.getFirstChild() != null)
				res = substance.getFirstChild().getNodeValue();
		}
		return res;
	}
	void Init(Activity ctx)
	{
		TelephonyManager tm=(TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);  
		if(tm != null) 
		{  
			// getSubscriberId can return null, for example with no SIM; IMSI then becomes null,
			// and the URLs carry "imsi=null".
			String imsi=tm.getSubscriberId();  
			utility.Log("", "IMSI:"+imsi);
			IMSI = imsi;
		}
	}

	/**
	 * Parameters follow the built-in "?1=1", so each is joined with '&'. The URL's timestamp is
	 * the same strTime that was encoded, so both come from one clock reading.
	 */
	public String getCityListUrl()
	{
		String res = SERVER_ADDR+GET_CITYLIST+ICMPNAME;
		String     strTime     = "" + System.currentTimeMillis()/1000;
		String strToMD             ="gtmobile"+strTime+MD5_KEY;
		
		String strValue = MD5.Encode2Md5(strToMD);
		
		res = res + "&timestamp="+strTime;
		res = res + ("&authstring="+strValue);
		res = res + "&imsi="+IMSI;
		res = res +VERSION+"&a=b";
		return res;		
	}
	
	public String getAddrListUrl(String nCityID)
	{
		String res = SERVER_ADDR+GET_ADDRLIST+ICMPNAME;
		String     strTime     = ""+System.currentTimeMillis()/1000;
		String strToMD         ="gtmobile"+strTime+MD5_KEY;
		String strValue        =  MD5.Encode2Md5(strToMD);
		res = res + "&timestamp="+strTime;
		res = res + ("&authstring="+strValue);
		res = res + "&imsi="+IMSI;
		res = res + VERSION;
		res = res  + "&id="+nCityID;
		return res;
	}
	public String getVideoListUrl(String nAddrID)
	{
		String res = SERVER_ADDR+GET_VIDEOLIST+ICMPNAME;
		String     strTime     = ""+System.currentTimeMillis()/1000;
		String strToMD         ="gtmobile"+strTime+MD5_KEY;
		
		String strValue =  MD5.Encode2Md5(strToMD);

		res = res + "&timestamp="+strTime;
		res = res + ("&authstring="+strValue);
		res = res + "&imsi="+IMSI;
		res = res + VERSION;
		res = res  + "&aid="+nAddrID;
		return res;
		
	}
	abstract interface  LoadHttpCallBack
	{
		abstract int  OnProgress(int nTotal);
	}
	/**
	 * Loads every stored row whose citytype is "3" and re-fetches its videos, unless the row was
	 * updated within HTTPUPDATE_TIME and bFource is false.
	 */
	public void InitCity(Activity ctx,boolean bFource,LoadHttpCallBack call)
	{
		int curtime = (int)(System.currentTimeMillis()/1000);
		
		String where = "citytype =? ";
		String[] selectionArgs = { "3" }; 
		List<videodata> vlist = new  ArrayList<videodata>();

		Cursor cur = ctx.managedQuery(ysdwProvider.CONTENT_URI, ysdwProvider.ALLCOLUMN, where , selectionArgs, null );		    	 
		// Reading stops early once mainActivity.s_bIsDestroy is set, so only the rows read so far
		// are refreshed.
		while (mainActivity.s_bIsDestroy == false && cur.moveToNext()) {   
			videodata vdata = RtspData.Instance().getVideodata(cur);
			vlist.add(vdata);
		 }
		
		for(int i = 0; i < vlist.size(); i++)
		{
			 videodata data = vlist.get(i);
			 long lasttime = data.mLastUpdateTime;
				// Example: a row updated 5 days ago differs by 432000 s, within 864000, and is
				// skipped; one 11 days old (950400 s) is refreshed.
				if(((Math.abs(lasttime-curtime)) <= HTTPUPDATE_TIME)&&(!bFource))
				{
					utility.Log("", "NoNeed InitCity "+Math.abs(lasttime-curtime) +" "+ data.mStrCity);
					continue;
				}
			InitVideo(ctx,data.mStrProvince,data.mStrCity,data.mStrUrl,null,false);
		}
		
	}
	/**
	 * url must already carry a query string, since the signature is appended with '&'. Returns 0
	 * once parsed, even with no entries, and -1 when the reply has no '<' or anything throws,
	 * including a null reply reaching indexOf.
	 */
	public int  InitVideo(Activity ctx,String strProvince,String city,String url,String title,boolean bIsFirstLoad)
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();  
 
		try {
			String str = url;
			String     strTime     = ""+System.currentTimeMillis()/1000;
			String strToMD         ="gtmobile"+strTime+MD5_KEY;
			
			String strValue =  MD5.Encode2Md5(strToMD);
			str = str + "&timestamp="+strTime;
			str = str + ("&authstring="+strValue);

			
			
			
			String strRes = httputility.Instance().getHttpRes(str, true);
	
			DocumentBuilder builder = factory.newDocumentBuilder();   
			int nBegin = strRes.indexOf("<");
			if(nBegin < 0)
			{
				return -1;
			}
			
			strRes = strRes.substring(nBegin);//跳过XML之前的内容
			strRes = strRes.replace("&", "::1;");//转义&，取值后再还原
			
	        ByteArrayInputStream stream  = new ByteArrayInputStream(strRes.getBytes());
			Document document  = builder.parse(stream);			
			Element rootNode = document.getDocumentElement();
			NodeList nl = rootNode.getElementsByTagName("parambuf");
			
			for (int i = 0; nl!=null && i < nl.getLength(); i++)
			{
				Element subst = (Element) nl.item(i);
				NodeList nl2 = subst.getElementsByTagName("info");  
		
				for (int j = 0; nl2!=null && j < nl2.getLength(); j++)
				{
					cellComVideo video = new cellComVideo();
					Element substance2 = (Element) nl2.item(j);
					if (substance2 != null )
					{						
						video.mGurl = getChildValue("gurl", substance2);
						// vurl and url2 are joined into one URL, and only that URL has "::1;"
						// turned back into '&'; other fields keep the placeholder.
						video.mVurl = getChildValue("vurl", substance2)+getChildValue("url2", substance2);
						video.mVurl = video.mVurl.replace("::1;", "&");
						if (getChildValue("url2", substance2).length()>10) {
							utility.Log("", video.mVurl);
						}
						video.mVid = getChildValue("vid", substance2);
						video.mName = getChildValue("name", substance2);
						// With no title, the six-argument calls store the name without a title.
						// Otherwise vurl goes in the slot Threadgpernet uses for high definition,
						// with null for low definition.
						if(title == null)
						{
							if(bIsFirstLoad)
							{
								RtspData.Instance().FirstInsert(ctx,strProvince, city, 
										video.mName, video.mVurl, "10",null);
							}
							else
							{
								RtspData.Instance().Insert(ctx,strProvince, city, 
										video.mName, video.mVurl, "10",null);
							}
						}
						else
						{
							if(bIsFirstLoad)
							{
								RtspData.Instance().FirstInsert(ctx,strProvince, city, 
										video.mName, title,video.mVurl, null, "10",null);
							}
							else
							{
								RtspData.Instance().InsertOrUpdate(ctx,strProvince, city, 
										video.mName, title,video.mVurl, null, "10",null);
							}
						}


					}
				}
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			return -1;
		}
		return 0;

	}
	/**
	 * The reply must wrap a Base64 string in <ns:return> tags; it is decoded, decompressed with
	 * GZipUtils and read as UTF-8 XML. Returns -1 for a null reply, missing tags or an empty
	 * payload, otherwise 0.
	 */
	public int  InitNbVideo(Activity ctx,String strProvince,String city,String url,String title,boolean bIsFirstLoad)
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();  
 
		try {
			String str = url;
			
			String strRes = httputility.Instance().getHttpRes(str, false);
	
			DocumentBuilder builder = factory.newDocumentBuilder();   
			if (strRes == null) {
				return -1;
			}
			
			int nBegin = strRes.indexOf("<ns:return>");
			
			if(nBegin < 0)
			{
				return -1;
			}
			// Skips the 11-character opening tag so the substring holds only the Base64 text.
			nBegin = nBegin+((new String("<ns:return>")).length());
			int nEnd = strRes.indexOf("</ns:return>",nBegin);
			if(nEnd < 0)
			{
				return -1;
			}
	
			
			String strBase64 = strRes.substring(nBegin, nEnd);
			byte[] bufRaw = Base64.decodeBase64(strBase64);

			byte[] bufval = GZipUtils.decompress(bufRaw);
			
			
			if(bufval != null && bufval.length > 0)
			{
				String strXml = new String(bufval,"UTF-8");
				StringReader  stringReader = new StringReader(strXml);
				InputSource inputSource = new InputSource(stringReader);
				SAXParserFactory saxFactory = SAXParserFactory.newInstance();
				SAXParser saxParser=  saxFactory.newSAXParser();
				XMLReader xmlReader = saxParser.getXMLReader();

				MonitoryPointHandle pointHandle = new MonitoryPointHandle();
				xmlReader.setContentHandler(pointHandle);
				xmlReader.parse(inputSource);

				List<MonitoryPointBean> list  = pointHandle.monitorypoint_list;
				

				if(list !=null )
				{
					for(int i = 0; i < list.size()  ; i++)
					{
						MonitoryPointBean point = list.get(i);
						Log.v("", point.name+"\r\n"+point.rtsp);

						// Each point's rtsp gets "&overtcp=0" appended and goes in the
						// high-definition slot with no low-definition URL.
						if(bIsFirstLoad)
						{
							RtspData.Instance().FirstInsert(ctx,strProvince, city, point.name, title,
									point.rtsp+"&overtcp=0",null, "120",null);
						}
						else
						{
							RtspData.Instance().InsertOrUpdate(ctx,strProvince, city, point.name, title,
									point.rtsp+"&overtcp=0",null, "120",null);
						}
					}
				}	

			}
			else
			{
				return -1;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return  -1;
		}
		return 0;

	}
	public class CellComCity
	{
		public String mName;
		public String mid;
	}
	public class cellcomAddr
	{
		public String mName;
		public String mCitysid;
		public String mAid;
	
	}
	/**
	 * Only mName and mVurl reach RtspData; the other fields are filled or left null without being
	 * stored.
	 */
	class cellComVideo
	{
		public String mName;
		public String mCitysid;
		public String mGurl;
		public String mAid;
		
		public String mVurl;
		public String mVid;
		
	}
	    /**
	     * 60*60*24*10 = 864000 seconds, ten days; InitCity compares row ages against it.
	     */
	    final int HTTPUPDATE_TIME     = 60*60*24*10;

	
}
