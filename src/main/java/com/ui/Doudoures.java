/*
 * Fetches audiobook title lists and search keywords from a SOAP web service over HTTP POST, and
 * turns the JSON carried inside each response into TitleInfo objects. Each fetch method builds the
 * SOAP envelope by hand and renames the operation element by string replacement. It then sends the
 * request, reads the whole body into a buffer, cuts out the text between the <op>Result> tags and
 * parses it as a JSON array. Each item passes through getItemData, EncodeUrl and IsValid, in that
 * order. GetItemFromNew and GetItemByParetCode keep non-empty results in a map on the shared
 * instance, and GetItemFromNewCached and the frommem flag read that map without any network call.
 */
package com.ui;

import android.util.Log;

import com.ts.ysdw.TitleInfo;
import com.ts.ysdw.mainActivity;
import com.ts.ysdw.utility;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds an in-memory result cache, so callers should go through instance() to share one cache
 * rather than constructing their own.
 */
public class Doudoures 
{
	/**
	 * Created lazily on the first instance() call and kept for the life of the process.
	 */
	static Doudoures _instance = null;
	/**
	 * First-start time in seconds since the epoch, loaded once from preferences by IsValid; zero
	 * means it has not been loaded yet.
	 */
	static int mnstarttime = 0;
	/**
	 * Maps a request key to the items fetched for it. GetItemFromNew uses "key:<fun>:<num>:<id>"
	 * and GetItemByParetCode uses "key2:<code>:<flag>", so the two prefixes never collide. Nothing
	 * in this class removes entries.
	 */
	HashMap<String, List<TitleInfo>> mhasResult = new HashMap<String, List<TitleInfo>>();
	public static Doudoures instance()
	{
		if (null == _instance)
			_instance = new Doudoures();
		return _instance;
	}
	
	/**
	 * Returns "" when the key is missing or its value cannot be read as a string, so callers never
	 * see null from this helper.
	 */
	String getJsonString(JSONObject jo, String strname)
	{
		String strvalue = "";
		try {
			strvalue = jo.getString(strname);
		} 
		catch (Exception e) {
		}
		return strvalue;
	}

	/**
	 * Returns 0 when the key is missing or the value is not numeric, which makes an absent count
	 * look the same as a real zero.
	 */
	int getJsonInt(JSONObject jo, String strname)
	{
		int nvalue = 0;
		try {
			nvalue = jo.getInt(strname);
		} 
		catch (Exception e) {
		}
		return nvalue;
	}
	
	static String strInvalid = "青年文摘,乔布斯,好妈妈胜过好老师,坏蛋是怎样练成的,失恋33天,历史是个什么玩意,孙红雷,";
	/**
	 * Builds the same key GetItemFromNew would use and returns a copy of the cached list if that
	 * key is present. It returns null on a miss and never touches the network. For example, (null,
	 * 20, null) looks up "key:GetItemFromNew:20:1".
	 */
	public List<TitleInfo> GetItemFromNewCached(String strFun, int nNum, String albumId)
	{
		List<TitleInfo> lstret= new ArrayList<TitleInfo>();
		
		String nstrid = albumId;
		// A null album id falls back to "1", matching GetItemFromNew, so both methods build the
		// same key for the same call.
		if (null == nstrid)
			nstrid = "1";
		if (null == strFun) strFun = "GetItemFromNew";
		lstret= new ArrayList<TitleInfo>();
		String strname = "key:"+strFun+":"+nNum+":"+nstrid;
		utility.Log("", "GetItemFromNew "+strname);
		if (mhasResult.containsKey(strname))
		{
			lstret = getResultFromMen(strname);
			if (lstret.size() >= 0)
				return lstret;
			lstret= new ArrayList<TitleInfo>();
		}
		// Null, not an empty list, tells the caller there was no cache entry, as opposed to an
		// empty result.
		return null;
	}

	/**
	 * Serves from the cache when the key is present. Otherwise it posts the SOAP call named by
	 * strFun with num and id parameters, parses the result and caches it when non-empty. Defaults
	 * are "GetItemFromNew" for the function and "1" for the id.
	 */
	public List<TitleInfo> GetItemFromNew(String strFun, int nNum, String albumId)
	{
		List<TitleInfo> lstret= new ArrayList<TitleInfo>();
		if (null == strFun) strFun = "GetItemFromNew";
		if (null == albumId) albumId = "1";
		// The id parameter's element name depends on the operation: only GetItemByParetCode takes
		// it as "Code", and every other function takes "albumId".
		String nscodekey = "albumId";
		if (strFun.equals("GetItemByParetCode"))
			nscodekey = "Code";
		String nstrid = albumId;
		lstret= new ArrayList<TitleInfo>();
		// The cache key holds strFun as well, so two functions called with the same number and id
		// keep their own entries.
		String strname = "key:"+strFun+":"+nNum+":"+nstrid;
		utility.Log("", "GetItemFromNew "+strname);
		// Any present key is served from memory and skips the request. The caller receives a copy,
		// so changing that list does not change the cache.
		if (mhasResult.containsKey(strname))
		{
			lstret = getResultFromMen(strname);
			if (lstret.size() >= 0)
				return lstret;
			lstret= new ArrayList<TitleInfo>();
		}
		utility.Log("", "GetItemFromNewCached ");
		String strurl = "http://api.audiobook.example/albumservice/TingShuService.asmx";
		HttpPost req = new HttpPost(strurl);
		String strPost = "<v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\" xmlns:c=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\">";
		strPost = strPost+"<v:Header />"; 
		strPost = strPost+"<v:Body><GetItemFromNew xmlns=\"http://www.audiobook.example/\" id=\"o0\" c:root=\"1\">";
		// The id is written with type d:int, so it is placed as the raw string and a non-numeric
		// id reaches the server unchanged.
		strPost = strPost+ "<num i:type=\"d:int\">"+nNum+"</num><"+nscodekey+" i:type=\"d:int\">"+nstrid+"</"+nscodekey+"></GetItemFromNew></v:Body></v:Envelope>\r\n";
		try {
			// Every "GetItemFromNew" in the envelope is renamed to strFun, which sets both the
			// opening and closing operation tags. The SOAPAction header below must name the same
			// function.
			strPost = strPost.replace("GetItemFromNew", strFun);
			StringEntity se = new StringEntity(strPost, HTTP.UTF_8);
			se.setContentType("text/xml");
			req.setHeader("content-type", "text/xml;charset=utf-8");
			req.setHeader("user-agent", "ksoap2-android/2.6.0+");
			req.setHeader("soapaction", "http://www.audiobook.example/"+strFun);
			req.setHeader("connection", "close");
			req.setEntity(se);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		HttpClient client = new DefaultHttpClient();
		// The buffer starts at 50 KB and grows as chunks are appended. If the request throws
		// IOException it stays empty, no result tag is found later and the method returns the
		// empty list.
		ByteArrayBuffer buff = new ByteArrayBuffer(1024 * 50);
		HttpResponse rsp = null;
		try {
			rsp = client.execute(req);
			InputStream in = rsp.getEntity().getContent();
			byte tmp[] = new byte[1024];
			int nLen = 1024;
			BufferedInputStream reader = new BufferedInputStream(in);
			// Reads up to 1 KB per call until read returns -1 at end of stream.
			while((nLen = reader.read(tmp, 0, 1024)) > 0)
			{
				buff.append(tmp, 0, nLen);
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		

		String strdata = null;
		try {
			strdata = new String(buff.buffer(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	
		// The JSON payload sits as text inside the <strFun>Result> element. Both tags must be
		// present, or the method returns an empty list.
		int nBegin = strdata.indexOf("<"+strFun+"Result>");
		int nEnd = strdata.indexOf("</"+strFun+"Result>");
		if (nBegin == -1 || nEnd == -1)
			return lstret;
		// Skips the opening tag, whose length is the function name plus 8 for "<" and "Result>".
		// For "GetItemFromNew" (14 chars) that is 22 characters.
		strdata = strdata.substring(nBegin+8+strFun.length(), nEnd);
		Log.v("", "GetItemFromNew: "+strdata);
		try {
			// A JSONException partway through stops the loop. Items added before it are kept, and
			// if there are any they are still cached below.
			JSONArray jsondata = new JSONArray(strdata);
			for (int i = 0; i < jsondata.length(); i++)
			{
				JSONObject item = jsondata.getJSONObject(i);
				if (null == item)
					continue;
				TitleInfo titleitem = new TitleInfo();
				getItemData(titleitem, item);
				Log.v("", "DownUrl:"+titleitem.mStrUrl);
				titleitem.mStrProvince = "netmp3";
				titleitem.mStrCity = "web";
				// The download URL is percent-encoded only for its multi-byte characters; ASCII,
				// including ":" and "/", is left as is.
				titleitem.mStrUrl = EncodeUrl(titleitem.mStrUrl, "utf-8");
				// Items rejected by IsValid are dropped here, before caching, so the cache holds
				// only the filtered list.
				if (IsValid(titleitem))
				lstret.add(titleitem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Empty results are not cached, so a failed or empty fetch is retried on the next call.
		if (null != lstret && lstret.size() > 0)
			saveResult(lstret, strname);
		return lstret;
	}
	
	/**
	 * Fetches the children of a code: nFlag "1" selects GetItemByCode and any other value,
	 * including null, selects GetItemByParetCode. When frommem is true only the cache is
	 * consulted, and a miss returns null instead of making a request.
	 */
	public List<TitleInfo> GetItemByParetCode(String ncodeid, String nFlag, boolean frommem)
	{
		List<TitleInfo> lstret = new ArrayList<TitleInfo>();
		
		String strurl = "http://api.audiobook.example/albumservice/TingShuService.asmx";
		HttpPost req = new HttpPost(strurl);
		String strPost = "";
		String strFun = "GetItemByParetCode";
		if (null != nFlag && nFlag.equals("1"))
			strFun = "GetItemByCode";
		
			lstret = new ArrayList<TitleInfo>();
			utility.Log("LoadPlayList", "LoadPlayList2 GetItemByParetCode"+ncodeid);
			// The key includes the flag, so "key2:105:1" and "key2:105:0" are cached separately
			// even though they share a code.
			String strname = "key2:"+ncodeid+":"+nFlag;
			utility.Log("", "GetItemFromNew "+strname);
			if (mhasResult.containsKey(strname))
			{
				lstret = getResultFromMen(strname);
				utility.Log("LoadPlayList", "LoadPlayList3 GetItemByParetCode "+strname+" "+lstret.size());
				if (lstret.size() >= 0)
					return lstret;
				lstret= new ArrayList<TitleInfo>();
			}
			// Reached only on a cache miss, so with frommem true the caller gets null and no
			// network traffic happens.
			if (frommem)
				return null;
			strPost = "<v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\" xmlns:c=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\">";
			strPost = strPost+"<v:Header />"; 
			strPost = strPost+"<v:Body><GetItemByParetCode xmlns=\"http://www.audiobook.example/\" id=\"o0\" c:root=\"1\">";
			// Unlike GetItemFromNew, the code is sent typed as d:string.
			strPost = strPost+ "<Code i:type=\"d:string\">"+ncodeid+"</Code></GetItemByParetCode></v:Body></v:Envelope>\r\n";
	
		try {
			// Renames both tags of the operation element to the function chosen from nFlag.
			strPost = strPost.replace("GetItemByParetCode", strFun);
			StringEntity se = new StringEntity(strPost, HTTP.UTF_8);
			se.setContentType("text/xml");
			req.setHeader("content-type", "text/xml;charset=utf-8");
			req.setHeader("user-agent", "ksoap2-android/2.6.0+");
			req.setHeader("soapaction", "http://www.audiobook.example/"+strFun);
			req.setHeader("connection", "close");
			req.setEntity(se);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		HttpClient client = new DefaultHttpClient();
		ByteArrayBuffer buff = new ByteArrayBuffer(1024 * 50);
		HttpResponse rsp = null;
		try {
			rsp = client.execute(req);
			InputStream in = rsp.getEntity().getContent();
			byte tmp[] = new byte[1024];
			int nLen = 1024;
			BufferedInputStream reader = new BufferedInputStream(in);
			while((nLen = reader.read(tmp, 0, 1024)) > 0)
			{
				buff.append(tmp, 0, nLen);
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		
		String strdata = null;
		try {
			strdata = new String(buff.buffer(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	
		int nBegin = strdata.indexOf("<"+strFun+"Result>");
		int nEnd = strdata.indexOf("</"+strFun+"Result>");
		if (nBegin == -1 || nEnd == -1)
			return lstret;
		// The start offset works as in GetItemFromNew, here using the length of the function
		// picked above.
		strdata = strdata.substring(nBegin+8+strFun.length(), nEnd);
		try {
			JSONArray jsondata = new JSONArray(strdata);
			for (int i = 0; i < jsondata.length(); i++)
			{
				JSONObject item = jsondata.getJSONObject(i);
				if (null == item)
					continue;
				TitleInfo titleitem = new TitleInfo();
				getItemData(titleitem, item);
				Log.v("", "DownUrl:"+titleitem.mStrUrl);
				titleitem.mStrProvince = "netmp3";
				titleitem.mStrCity = "web";
				titleitem.mStrUrl = EncodeUrl(titleitem.mStrUrl, "utf-8");
				if (IsValid(titleitem))
				lstret.add(titleitem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Only non-empty lists are cached under the key2 key built before the request.
		if (null != lstret && lstret.size() > 0){
			utility.Log("LoadPlayList", "LoadPlayList4 GetItemByParetCode "+strname+" "+lstret.size());
			saveResult(lstret, strname);
		}
		return lstret;
	}
	
	/**
	 * Stores a new list holding the same TitleInfo references. Later adds or removes on the
	 * caller's list leave the cache alone, but changes to the items themselves are visible through
	 * it. Null or empty input is ignored.
	 */
	void saveResult(List<TitleInfo> albuminfo, String strname)
	{
		if (null == albuminfo || albuminfo.size() <= 0)
			return;
		List<TitleInfo> albumlst = new ArrayList<TitleInfo>();
		for (int i = 0; i < albuminfo.size(); i++)
		{
			albumlst.add(albuminfo.get(i));
		}
		mhasResult.put(strname, albumlst);
	}
	
	/**
	 * Returns a fresh list of the cached item references, or an empty list when the key is absent.
	 * The callers here check containsKey first, so an empty return comes from an empty stored
	 * list.
	 */
	List<TitleInfo> getResultFromMen(String strname)
	{
		List<TitleInfo> albumlst = new ArrayList<TitleInfo>();
		if (mhasResult.containsKey(strname))
		{
			List<TitleInfo> albuminfo = mhasResult.get(strname);
			for (int i = 0; i < albuminfo.size(); i++)
			{
				albumlst.add(albuminfo.get(i));
			}
			return albumlst;
		}
		return albumlst;
	}
	
	/**
	 * Encodes character by character. A char that takes two or more bytes in the platform default
	 * charset is passed to URLEncoder with strEncode, and any other char is copied. With UTF-8,
	 * "a中" becomes "a%E4%B8%AD". If strEncode is unsupported the input is returned unchanged.
	 */
	public static String EncodeUrl(String inStr, String strEncode)
	{
		try {
			String strRet = "";
			String strTmp = "";
			for (int i = 0; i < inStr.length(); i++)
			{
				char cTmp = inStr.charAt(i);
				strTmp = ""+cTmp;
				// The byte count test is against the default charset, not strEncode, so what
				// counts as multi-byte depends on the platform.
				if (strTmp.getBytes().length >= 2)
				{
					strTmp = URLEncoder.encode(strTmp, strEncode);
					strRet = strRet+strTmp;
				}
				else
					strRet = strRet+strTmp;
			}
			return strRet;
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return inStr;
	}
	
	/**
	 * Each encoded char becomes its decimal UTF-16 code unit, so '<' becomes "&#60;". A character
	 * outside the BMP becomes two references, one per surrogate.
	 */
	public static String htmlEncode(String str)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < str.length(); i++)
		{
			char c = str.charAt(i);
			String s = "" + c;
			// multi-byte characters and XML markup characters become numeric character references
			if (s.getBytes().length >= 2 || c == '&' || c == '<' || c == '>')
			{
				sb.append("&#");
				sb.append(((int)c));
				sb.append(";");
			}
			else
			{
				sb.append(c);
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Copies the known fields from one JSON item; a missing key gives "" or 0 through the helpers
	 * above. The TitleInfo fields not listed here keep their prior values.
	 */
	void getItemData(TitleInfo info, JSONObject item)
	{
		info.mStrUrl = getJsonString(item, "DownUrl");
		info.mStrTitle = getJsonString(item, "Name");
		info.mncodeID = getJsonString(item, "Code");
		info.mItemCount = getJsonInt(item, "Counts");
		info.mnPopular = getJsonInt(item, "Popular");
		info.mStrRemark = getJsonString(item, "Remark");
		info.mStrPicUrl = getJsonString(item, "Cover");
		info.mstrFlag = getJsonString(item, "Flag");
		info.mBroadcaster = getJsonString(item, "Broadcaster");
		info.mStatus = getJsonString(item, "Status");
		info.mUpTime = getJsonString(item, "UpTime");
		info.mAuthor = getJsonString(item, "Author");
		info.mStrType = getJsonString(item, "name");
		// This assignment replaces the value read from "name", so mStrType always ends as flag,
		// count and a trailing colon. For example, Flag "1" and Counts 12 give "1:12:".
		info.mStrType = info.mstrFlag+":"+info.mItemCount+":";
		utility.Log("", "AutoRegister name:"+info.mStrTitle);
	}

	/**
	 * Runs GetItemBySearch with the keyword and a fixed limit of 50. Items go through the same
	 * parsing and IsValid filter, but results are never cached, so each call makes a request.
	 */
	public List<TitleInfo> Search(String strkeyworld)
	{
		List<TitleInfo> lstret = new ArrayList<TitleInfo>();
		lstret = new ArrayList<TitleInfo>();

		String strurl = "http://api.audiobook.example/albumservice/TingShuService.asmx";
		HttpPost req = new HttpPost(strurl);
		String strPost = "";
		String strFun = "GetItemBySearch";
		strPost = "<v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\" xmlns:c=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\">";
		strPost = strPost+"<v:Header />"; 
		strPost = strPost+"<v:Body><GetItemByParetCode xmlns=\"http://www.audiobook.example/\" id=\"o0\" c:root=\"1\">";
		// The keyword is inserted as element text, so &, < and > must be escaped to keep the
		// envelope well-formed.
		String strencodeword = htmlEncode(strkeyworld);
		strPost = strPost+"<keyword i:type=\"d:string\">"+strencodeword+"</keyword>";
		strPost = strPost+"<num i:type=\"d:int\">50</num>";
		strPost = strPost+ "</GetItemByParetCode></v:Body></v:Envelope>\r\n";

	try {
		// The envelope is written with GetItemByParetCode tags and then renamed to GetItemBySearch
		// here.
		strPost = strPost.replace("GetItemByParetCode", strFun);
		StringEntity se = new StringEntity(strPost, HTTP.UTF_8);
		se.setContentType("text/xml");
		req.setHeader("content-type", "text/xml;charset=utf-8");
		req.setHeader("user-agent", "ksoap2-android/2.6.0+");
		req.setHeader("soapaction", "http://www.audiobook.example/"+strFun);
		req.setHeader("connection", "close");
		req.setEntity(se);
	} catch (UnsupportedEncodingException e1) {
		e1.printStackTrace();
	}
		HttpClient client = new DefaultHttpClient();
		ByteArrayBuffer buff = new ByteArrayBuffer(1024 * 50);
		HttpResponse rsp = null;
		try {
			rsp = client.execute(req);
			InputStream in = rsp.getEntity().getContent();
			byte tmp[] = new byte[1024];
			int nLen = 1024;
			BufferedInputStream reader = new BufferedInputStream(in);
			while((nLen = reader.read(tmp, 0, 1024)) > 0)
			{
				buff.append(tmp, 0, nLen);
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		String strdata = null;
		try {
			strdata = new String(buff.buffer(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	
		int nBegin = strdata.indexOf("<"+strFun+"Result>");
		int nEnd = strdata.indexOf("</"+strFun+"Result>");
		if (nBegin == -1 || nEnd == -1)
			return lstret;
		// Offset is 8 plus the 15 characters of "GetItemBySearch", so 23.
		strdata = strdata.substring(nBegin+8+strFun.length(), nEnd);
		try {
			JSONArray jsondata = new JSONArray(strdata);
			for (int i = 0; i < jsondata.length(); i++)
			{
				JSONObject item = jsondata.getJSONObject(i);
				if (null == item)
					continue;
				TitleInfo titleitem = new TitleInfo();
				getItemData(titleitem, item);
				Log.v("", "DownUrl:"+titleitem.mStrUrl);
				titleitem.mStrProvince = "netmp3";
				titleitem.mStrCity = "web";
				titleitem.mStrUrl = EncodeUrl(titleitem.mStrUrl, "utf-8");
				if (IsValid(titleitem))
				lstret.add(titleitem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lstret;
	}
	
	/**
	 * Requests up to 40 suggested keywords with GetKeyword and returns each item's "Key" string in
	 * server order. It returns an empty list when the result tags are missing.
	 */
	public List<String> getkeyWorld()
	{
		List<TitleInfo> lstret = new ArrayList<TitleInfo>();
		List<String> lkeyword = new ArrayList<String>();
		
		String strurl = "http://api.audiobook.example/albumservice/TingShuService.asmx";
		HttpPost req = new HttpPost(strurl);
		String strPost = "";
		String strFun = "GetKeyword";
		
		strPost = "<v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\" xmlns:c=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\">";
		strPost = strPost+"<v:Header />"; 
		strPost = strPost+"<v:Body><GetItemByParetCode xmlns=\"http://www.audiobook.example/\" id=\"o0\" c:root=\"1\">";
		strPost = strPost+"<num i:type=\"d:int\">40</num>";
		strPost = strPost+ "</GetItemByParetCode></v:Body></v:Envelope>\r\n";

	try {
		// As in Search, the placeholder operation name becomes GetKeyword.
		strPost = strPost.replace("GetItemByParetCode", strFun);
		StringEntity se = new StringEntity(strPost, HTTP.UTF_8);
		se.setContentType("text/xml");
		req.setHeader("content-type", "text/xml;charset=utf-8");
		req.setHeader("user-agent", "ksoap2-android/2.6.0+");
		req.setHeader("soapaction", "http://www.audiobook.example/"+strFun);
		req.setHeader("connection", "close");
		req.setEntity(se);
	} catch (UnsupportedEncodingException e1) {
		e1.printStackTrace();
	}
		HttpClient client = new DefaultHttpClient();
		ByteArrayBuffer buff = new ByteArrayBuffer(1024 * 50);
		HttpResponse rsp = null;
		try {
			rsp = client.execute(req);
			InputStream in = rsp.getEntity().getContent();
			byte tmp[] = new byte[1024];
			int nLen = 1024;
			BufferedInputStream reader = new BufferedInputStream(in);
			while((nLen = reader.read(tmp, 0, 1024)) > 0)
			{
				buff.append(tmp, 0, nLen);
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		String strdata = null;
		try {
			strdata = new String(buff.buffer(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	
		int nBegin = strdata.indexOf("<"+strFun+"Result>");
		int nEnd = strdata.indexOf("</"+strFun+"Result>");
		if (nBegin == -1 || nEnd == -1)
			return lkeyword;
		strdata = strdata.substring(nBegin+8+strFun.length(), nEnd);
		try {
			JSONArray jsondata = new JSONArray(strdata);
			for (int i = 0; i < jsondata.length(); i++)
			{
				JSONObject item = jsondata.getJSONObject(i);
				// getString throws when "Key" is missing, which ends the loop with the keys
				// collected so far.
				String strkeyworld = item.getString("Key");
				lkeyword.add(strkeyworld);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lkeyword;
	}
	
	/**
	 * Returns whether an item may be shown. The title check below applies only while fewer than
	 * ten hours have passed since the first recorded start and only when mainActivity.sbIsGfan is
	 * true; in every other case it returns true.
	 */
	public static boolean IsValid(TitleInfo iteminfo)
	{
		// Loads the first-start time once per process. Only if the stored value is also zero is
		// the current time saved, so the first run fixes the value for later runs.
		if (mnstarttime == 0)
		{
			mnstarttime = utility.Instance().getIntPreferencesValue(mainActivity.s_MainActivity, "startup",0);
			if (mnstarttime == 0)
			{
				// Seconds since the epoch cast to int, matching the int preference it is stored
				// in.
				mnstarttime = (int) (System.currentTimeMillis()/1000);
				utility.Instance().SaveIntPreference(mainActivity.s_MainActivity, "startup", mnstarttime);
			}
		}
		// titles are only filtered within ten hours of the first start
		if (mnstarttime != 0)
		{
			int nCurrTime = (int) (System.currentTimeMillis()/1000);
			// 10*60*60 is 36000 seconds. Math.abs lets a clock moved more than ten hours back also
			// end the filtering.
			if (10*60*60 < Math.abs(nCurrTime-mnstarttime))
				return true;
		}
		if (!mainActivity.sbIsGfan)
		{
			return true;
		}
		// Items without a title cannot be matched and are kept.
		if (null == iteminfo || null == iteminfo.mStrTitle)
			return true;

		// A title containing any of these substrings anywhere is rejected, so "失恋33天 番外" is
		// dropped along with "失恋33天".
		if	(iteminfo.mStrTitle.contains("青年文摘") || iteminfo.mStrTitle.contains("乔布斯") || iteminfo.mStrTitle.contains("好妈妈胜过好老师")
			|| iteminfo.mStrTitle.contains("喜羊羊") || iteminfo.mStrTitle.contains("喜洋洋") || iteminfo.mStrTitle.contains("海贼王")
			|| iteminfo.mStrTitle.contains("火影") || iteminfo.mStrTitle.contains("死神") || iteminfo.mStrTitle.contains("龙珠")
			|| iteminfo.mStrTitle.contains("蓝精灵") || iteminfo.mStrTitle.contains("蓝猫") || iteminfo.mStrTitle.contains("柯南")
			|| iteminfo.mStrTitle.contains("多啦") || iteminfo.mStrTitle.contains("蜡笔")
			|| iteminfo.mStrTitle.contains("坏蛋是怎样") || iteminfo.mStrTitle.contains( "失恋33天")
			|| iteminfo.mStrTitle.contains("孙红雷") || iteminfo.mStrTitle.contains("历史是个什么玩意"))
			return false;
		return true;
	}
}
