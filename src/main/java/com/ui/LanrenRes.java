package com.ui;

import android.util.Log;

import com.ts.ysdw.TitleInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the second audiobook catalogue (lrnetbookView), the same kind as Doudoures: a plain
 * GET named after the method, answered with a JSON array of items in the form that
 * Doudoures.getItemData reads. A category has a Flag other than "2" and the type id of its
 * children in Code; a book has Flag "2", its episode count in Counts, Broadcaster and Popular;
 * an episode has Flag "1", its book's episode count in Counts and its mp3 in DownUrl.
 */
public class LanrenRes
{
	static LanrenRes _instance = null;
	static final String strServer = "http://api.lanren.example/";
	public static LanrenRes instance()
	{
		if (null == _instance)
			_instance = new LanrenRes();
		return _instance;
	}

	/** The categories and books filed under the category typeId ("0" is the top). */
	public List<TitleInfo> GetClientTypeResource(String typeId)
	{
		// typeId is appended as it is, so it must already be fit for a URL.
		return getItems(strServer+"GetClientTypeResource?typeId="+typeId);
	}

	/** Page nPage (counted from 1) of a book's episodes, nCount episodes a page. */
	public List<TitleInfo> ClientGetBookRes(String bookId, int nPage, int nCount)
	{
		return getItems(strServer+"ClientGetBookRes?bookId="+bookId+"&page="+nPage+"&count="+nCount);
	}

	/** The reply's items; an empty list when the request or its reply fails. */
	List<TitleInfo> getItems(String strurl)
	{
		List<TitleInfo> lstret = new ArrayList<TitleInfo>();
		// A new client is made for each request, and nothing is shared between calls.
		HttpClient client = new DefaultHttpClient();
		String strdata = null;
		try {
			HttpResponse rsp = client.execute(new HttpGet(strurl));
			// UTF-8 applies only when the reply names no charset of its own.
			strdata = EntityUtils.toString(rsp.getEntity(), "utf-8");
		}
		catch (IOException e) {
			e.printStackTrace();
			// A failed request gives an empty list.
			return lstret;
		}
		Log.v("", "LanrenRes: "+strurl+" "+strdata);
		// A JSON error keeps the items read before it, so one bad item cuts the list short instead
		// of emptying it.
		try {
			JSONArray jsondata = new JSONArray(strdata);
			for (int i = 0; i < jsondata.length(); i++)
			{
				JSONObject item = jsondata.getJSONObject(i);
				TitleInfo titleitem = new TitleInfo();
				Doudoures.instance().getItemData(titleitem, item);
				// Every item is filed under netmp3 and web, replacing whatever getItemData put
				// there.
				titleitem.mStrProvince = "netmp3";
				titleitem.mStrCity = "web";
				// IsValid sees the encoded URL, not the one from the reply.
				titleitem.mStrUrl = Doudoures.EncodeUrl(titleitem.mStrUrl, "utf-8");
				if (Doudoures.IsValid(titleitem))
					lstret.add(titleitem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lstret;
	}
}
