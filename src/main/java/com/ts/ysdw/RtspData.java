/*
 * Stores and reads video entries through the ysdwProvider content URI. Each row is keyed by
 * province, city and title and carries urls, a type, an order string and play statistics. readXML
 * parses asset XML files into rows: it does plain inserts on a first load and calls UpdateOrInsert
 * otherwise, and UpdateOrInsert looks the row up by its three keys before choosing update or
 * insert. Query methods build selection strings for province, city and title lists, recent and
 * marked plays, and single lookups, and map rows into TitleInfo or videodata objects. Instance
 * hands out one shared object whose city lists are cached per province, and the query methods
 * swallow exceptions, returning empty lists or null.
 */
package com.ts.ysdw;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RtspData {
	/**
	 * Sort clause for getProvincs and getCityOfProvinc, so lists come back in ascending szorder,
	 * the order string readXML builds from the province and city order attributes.
	 */
	final String defaultOder="szorder asc ";
	/**
	 * Cache of getCityOfProvinc results, keyed by province name; it lives as long as this object,
	 * which Instance shares.
	 */
	HashMap<String, List<String>> mMapCitys = new HashMap<String, List<String>>();
	/**
	 * Counts calls to init that did work; init stops acting after 100.
	 */
	int ninittime = 0;
	/**
	 * Set by init; false until init has run and found the version condition met.
	 */
	static public boolean bisDomoOnly = false;

	/**
	 * Passes no selection, so the delete is not limited to any province, city or title.
	 */
	public void DeleteAll(Activity ctx){
		ContentResolver resolver = ctx.getContentResolver();
		int rowid = resolver.delete(ysdwProvider.CONTENT_URI, null, null);
	}

	/**
	 * Unlike the overloads below, every argument is put even when null, so a null writes NULL into
	 * that column if the row gets inserted or updated.
	 */
	public void Insert(Activity ctx, String province,String city,String title,String url,String cityType,String strOrder)
	{
		ContentValues values = new ContentValues(); 
		values.put("city", city); 
		values.put("province", province);
		values.put("title", title);
		values.put("url", url);
		values.put("citytype", cityType);
		if(strOrder!=null)
			values.put("szorder", strOrder);
		UpdateOrInsert(ctx,values);
	}
	/**
	 * Inserts without the lookup UpdateOrInsert does, so a second call with the same keys adds
	 * another row rather than changing the first.
	 */
	public void FirstInsert(Activity ctx, String province,String city,String title,String url,String cityType,String strOrder)
	{
		ContentValues values = new ContentValues(); 
		values.put("city", city); 
		values.put("province", province);
		values.put("title", title);
		values.put("url", url);
		values.put("citytype", cityType);
		if(strOrder!=null)
			values.put("szorder", strOrder);
		ContentResolver resolver = ctx.getContentResolver();
		resolver.insert(ysdwProvider.CONTENT_URI, values);
	}
	/**
	 * Same plain insert as above, but null arguments are left out of values, and hdurl and ldurl
	 * can be set too.
	 */
	public void FirstInsert(Activity ctx, String province,String city,String title,String url, String hdurl,String ldUrl,String cityType,String strOrder)
	{
		ContentValues values = new ContentValues(); 
		if(city!=null)
			values.put("city", city);
		if(province!=null)
			values.put("province", province);
		if(title!=null)
			values.put("title", title);
		if(url!=null)
			values.put("url", url);
		if(hdurl!=null)
			values.put("hdurl", hdurl );
		if(ldUrl!=null)
			values.put("ldurl", ldUrl );
		if(cityType!=null)
			values.put("citytype", cityType);
		if(strOrder!=null)
			values.put("szorder", strOrder);
		ContentResolver resolver = ctx.getContentResolver();
		resolver.insert(ysdwProvider.CONTENT_URI, values);
	}
	
	/**
	 * Null arguments are skipped, so an update leaves those columns as they are.
	 */
	public void Insert(Activity ctx, String province,String city,String title,String url,String cityType,boolean ReflashUpdateTime,String strOrder)
	{
		ContentValues values = new ContentValues(); 
		if(city!=null)
			values.put("city", city);
		if(province!=null)
			values.put("province", province);
		if(title!=null)
			values.put("title", title);
		if(url!=null)
			values.put("url", url);
		if(cityType!=null)
			values.put("citytype", cityType);
		if(strOrder!=null)
			values.put("szorder", strOrder);
		// updatetime is stored in whole seconds since the epoch, not milliseconds.
		if(ReflashUpdateTime)
			values.put("updatetime", System.currentTimeMillis()/1000);
		UpdateOrInsert(ctx,values);
	}
	
	/**
	 * Only non-null arguments go into values, so an update changes just those columns; province,
	 * city and title still need to be set for the lookup in UpdateOrInsert to find the row.
	 */
	public void InsertOrUpdate(Activity ctx, String province,String city,String title,String url, String hdurl,String ldUrl,String cityType,
			String strOrder)//只对非空数据进行update
	{
		ContentValues values = new ContentValues(); 
		if(city!=null)
			values.put("city", city);
		if(province!=null)
			values.put("province", province);
		if(title!=null)
			values.put("title", title);
		if(url!=null)
			values.put("url", url);
		if(hdurl!=null)
			values.put("hdurl", hdurl );
		if(ldUrl!=null)
			values.put("ldurl", ldUrl );
		if(cityType!=null)
			values.put("citytype", cityType);
		if(strOrder!=null)
			values.put("szorder", strOrder);
		UpdateOrInsert(ctx,values);
	}
	

	/**
	 * Falls back to mainActivity.s_MainActivity when ctx is null and does nothing when both are
	 * null; any exception from the query, update or insert is dropped, and the cursor is closed in
	 * finally.
	 */
	public void UpdateOrInsert(Activity ctx, ContentValues values)
	{
		if(ctx==null)
			ctx = mainActivity.s_MainActivity;
		if(ctx!=null)
		{
			// The parentheses balance only if the selection is wrapped as (selection), giving
			// (province=?) AND (city=?) AND (title=?); the three values bind in that order from
			// qsA.
			String qs = "province =?"+") AND ("+"city =?"+") AND ("+"title =? ";
			String[] qsA = new String[] {
					values.getAsString("province"),values.getAsString("city"),values.getAsString("title")
			};	
			Cursor cursor = null;       
			String[] cols = new String[] {"city","province","title"}; 
			try{
				cursor = ctx.getContentResolver().query(ysdwProvider.CONTENT_URI, cols,qs, qsA, null);
				if(cursor!=null && cursor.moveToFirst()){
					String strCity = cursor.getString(cursor.getColumnIndex("city"));
					String strPov = cursor.getString(cursor.getColumnIndex("province"));
					String strTitle = cursor.getString(cursor.getColumnIndex("title"));
					// Update passes a null selection, which ysdwProvider takes as the row named by
					// the province, city and title in values: only the matched row changes. The
					// lookup above only decides between update and insert.
					ctx.getContentResolver().update(ysdwProvider.CONTENT_URI, values, null, null);
					utility.Log("", "UpdateOrInsert: update");
				}
				else{
					utility.Log("", "UpdateOrInsert: insert");
					ctx.getContentResolver().insert(ysdwProvider.CONTENT_URI, values);
				}
			}catch(Exception ex){}
			finally{
				if(cursor!=null)
					cursor.close();
			}
		}
	}
	/**
	 * Same null-context fallback as UpdateOrInsert, but always inserts without looking for an
	 * existing row.
	 */
	public void FirstInsert(Activity ctx, ContentValues values)
	{
		if(ctx==null)
			ctx = mainActivity.s_MainActivity;
		if(ctx!=null)
		{
			utility.Log("", "UpdateOrInsert: insert");
			ctx.getContentResolver().insert(ysdwProvider.CONTENT_URI, values);
		}
	}
	
	/**
	 * Writes only playokmode for the row named by the three keys; there is no insert, so when no
	 * such row exists nothing is stored.
	 */
	public void UpdateBookMark(Activity ctx, String strProvince , String strCity, String strTitle, int mode )
	{
		if(ctx==null)
			ctx = mainActivity.s_MainActivity;
		if(ctx!=null)
		{
			ContentValues values = new ContentValues(); 
			values.put("province", strProvince);
			values.put("city", strCity);
			values.put("title", strTitle);
			values.put("playokmode", mode);
			utility.Log("", "UpdateBookMark "+ strProvince + "  "+  strCity + " " + strTitle + " " + mode);

			// Like the update in UpdateOrInsert, the null selection leaves the row choice to the
			// province, city and title placed in values.
			ctx.getContentResolver().update(ysdwProvider.CONTENT_URI, values, null, null);
		}
	}
	/**
	 * Maps a videodata object to columns and hands it to UpdateOrInsert.
	 */
	public void UpdateOrInsert(Activity ctx, videodata data)
	{
		// All three key fields are needed for the lookup; without any of them nothing is written.
		if(data==null || data.mStrProvince==null || data.mStrCity==null || data.mStrTitle==null)
			return;
		ContentValues values = new ContentValues(); 
		if(data.mStrUrl !=null)
			values.put("url", data.mStrUrl);
		if(data.mStrCity !=null)
			values.put("city", data.mStrCity);
		if(data.mStrProvince !=null)
			values.put("province", data.mStrProvince);
		if(data.mStrHDUrl !=null)
			values.put("hdurl", data.mStrHDUrl);
		if(data.mStrLDUrl !=null)
			values.put("ldurl", data.mStrLDUrl);
		if(data.mStrVideoType !=null)
			values.put("citytype", data.mStrVideoType);
		if(data.mStrPicUrl !=null)
			values.put("picurl", data.mStrPicUrl);
		// Numeric fields equal to 0 are left out, so this method never writes a 0 back over a
		// stored count, time or mode.
		if(data.mLastOkTime!=0)
			values.put("lastoktime", data.mLastOkTime);
		if(data.mLastReflashTime!=0)
			values.put("reflashtime", data.mLastReflashTime);
		if(data.mLastUpdateTime!=0)
			values.put("updatetime", data.mLastUpdateTime);
		if(data.mPlayOkTime!=0)
			values.put("playoktimes", data.mPlayOkTime);
		if(data.mPlayTimes != 0)
			values.put("playtimes", data.mPlayTimes);
		if(data.mPlayMode !=0)
			values.put("playokmode", data.mPlayMode);
		if(data.mStrUrl2!=null)
			values.put("url2", data.mStrUrl2);
		if(data.mStrTitle!=null)
			values.put("title", data.mStrTitle);
		if(data.mStrOrder!=null)
		{
			values.put("szorder", data.mStrOrder);
		}
		UpdateOrInsert(ctx,values);
	}
	
	/**
	 * Returns one province name per group, filtered by citytype when strType is given; an error
	 * gives an empty list.
	 */
	public List<String> getProvincs(Activity ctx, String strType){
		String[] cols = new String[] {"province"};     
		String qs = null;
		// strType goes into the SQL text unquoted. With strType "1" and the selection wrapped in
		// parentheses, the query reads WHERE (citytype=1) GROUP BY (province); with null, 0=0
		// matches every row.
		if(strType !=null)
			qs = "citytype=" + strType+") GROUP BY " + " (province";
		else
			qs = "0=0) GROUP BY " + " (province";
		List<String> lstString = new ArrayList<String>();
		Cursor cursor = null;       
		try{
			cursor = ctx.getContentResolver().query(ysdwProvider.CONTENT_URI, cols, qs, null, defaultOder);     
			while (cursor != null && cursor.moveToNext()) {  
				String strCity = cursor.getString(cursor.getColumnIndex("province"));
				lstString.add(strCity);
			}   
		}catch(Exception ex){}
		finally{
			if(cursor!=null)
				cursor.close();
		}
		return lstString;
	}
	
	public List<String> getCityOfProvinc(Activity ctx, String strProvince, boolean alltype, String strType){
		// The cache key is the province alone: once a list is cached, later calls for that
		// province return it whatever alltype and strType are.
		if(mMapCitys.containsKey(strProvince)){
			utility.Log("", "getCityOfProvinc return buff");
			return mMapCitys.get(strProvince);
		}
		
		String[] cols = new String[] {
				"city"
		};     
		String qs;
		String[] qsA ;
		// A given strType selects that type only; otherwise alltype chooses between every type and
		// every type except "3" and "2". The GROUP BY rides inside the selection, so each city
		// name appears once.
		if(strType !=null)
		{
			qs = "citytype = ?"+") AND ("+"province =?) GROUP BY "+ " (city";
			qsA = new String[] {
					strType,strProvince
			};
		}
		else if(alltype)
		{
			qs = "province =?) GROUP BY "+ " (city";
			qsA = new String[] {
					strProvince
			};	
		}
		else
		{
			qs = "citytype != ?"+") AND ("+"citytype != ?"+") AND ("+"province =?) GROUP BY "+ " (city";
			qsA = new String[] {
					"3","2",strProvince
			};	
		}
		List<String> lstString = new ArrayList<String>();
		Cursor cursor = null;       
		try{
			cursor = ctx.getContentResolver().query(ysdwProvider.CONTENT_URI, cols,qs, qsA, defaultOder);     
			while (cursor != null && cursor.moveToNext()) {  
				String strCity = cursor.getString(cursor.getColumnIndex("city"));
				lstString.add(strCity);
			}   
		}catch(Exception ex){}
		finally{
			if(cursor!=null)
				cursor.close();
		}
		// Empty results are not cached, so a province with no cities is queried again on the next
		// call.
		if(lstString!=null && lstString.size() > 0)
			mMapCitys.put(strProvince, lstString);
		return lstString;
	}
	
	/**
	 * Rows are not grouped, so every title of the city comes back as one TitleInfo; playokmode is
	 * read as an int.
	 */
	public List<TitleInfo> getTitleInfoOfCity(Activity ctx, String strPronvince, String strCity,String strType)
	{
		String[] cols = new String[] {
				"title",			"url",			"playokmode",			"province",			"city",			"citytype"      
		};  	
		String qs ;
		// As in getProvincs, strType is placed unquoted in the SQL while province and city are
		// bound as arguments.
		if(strType!=null)
			qs = "citytype = " + strType  + ") AND (" + "province = ?"+") AND ("+"city =?";
		else
			qs = "province = ?"+") AND ("+"city =?";
		List<TitleInfo> lstString = new ArrayList<TitleInfo>();
		Cursor cursor = null;  
		try{     
			String[] qsA = new String[] {
				strPronvince,strCity
			};	
			cursor = ctx.getContentResolver().query(ysdwProvider.CONTENT_URI, cols,qs, qsA, null);     
			while (cursor != null && cursor.moveToNext()) {  
				TitleInfo t = new TitleInfo();
				t.mStrType = cursor.getString(cursor.getColumnIndex("citytype"));
				t.mStrCity = cursor.getString(cursor.getColumnIndex("city"));
				t.mStrProvince = cursor.getString(cursor.getColumnIndex("province"));
				t.mStrTitle = cursor.getString(cursor.getColumnIndex("title"));
				t.mStrUrl = cursor.getString(cursor.getColumnIndex("url"));
				t.mPlayMode = cursor.getInt(cursor.getColumnIndex("playokmode"));
				lstString.add(t);
			}   
		}catch(Exception ex){}
		finally{
			if(cursor!=null)
				cursor.close();
		}
		return lstString;
	}
	
	/**
	 * Matches city names containing strCity anywhere and returns one TitleInfo per distinct city
	 * name.
	 */
	public List<TitleInfo> searchCity(Activity ctx, String strCity)
	{
		String[] cols = new String[] {
				"title",			"url",			"playokmode",			"province",			"city",			"citytype"      
		};  	
		String qs ;
		// For "州", the bound pattern "%州%" matches "广州" and "杭州", and the GROUP BY folds each
		// city's rows into one.
		qs = "city like ?"    +") GROUP BY "+ " (city";
		List<TitleInfo> lstString = new ArrayList<TitleInfo>();
		Cursor cursor = null;
	
		try{       
			String[] qsA = new String[] {
				"%"+strCity+"%"
			};
			cursor = ctx.getContentResolver().query(ysdwProvider.CONTENT_URI, cols,qs, qsA, null);     
			while (cursor != null && cursor.moveToNext()) {  
				TitleInfo t = new TitleInfo();
				t.mStrType = cursor.getString(cursor.getColumnIndex("citytype"));
				t.mStrCity = cursor.getString(cursor.getColumnIndex("city"));
				t.mStrProvince = cursor.getString(cursor.getColumnIndex("province"));
				t.mStrTitle = cursor.getString(cursor.getColumnIndex("title"));
				t.mStrUrl = cursor.getString(cursor.getColumnIndex("url"));
				t.mPlayMode = cursor.getInt(cursor.getColumnIndex("playokmode"));
				lstString.add(t);
			}   
		}catch(Exception ex){}
		finally{
			if(cursor!=null)
				cursor.close();
		}
		return lstString;
	}

	/**
	 * Returns only the titles of a province and city, in no set order since no sort clause is
	 * passed.
	 */
	public List<String> getTitleOfCity(Activity ctx, String strPronvince, String strCity){
	
		String[] cols = new String[] {
			"title"      
		};  	
		String qs = "province = ?"+") AND ("+"city =?";
		
		List<String> lstString = new ArrayList<String>();
		Cursor cursor = null;       
		try{
			
			String[] qsA = new String[] {
				strPronvince,strCity
			};	
			cursor = ctx.getContentResolver().query(ysdwProvider.CONTENT_URI, cols,qs, qsA, null);     
			while (cursor != null && cursor.moveToNext()) {  
				String strtitle = cursor.getString(cursor.getColumnIndex("title"));
				lstString.add(strtitle);
			}
		}catch(Exception ex){}
		finally{
			if(cursor!=null)
				cursor.close();
		}
		return lstString;
	}
	
	/**
	 * Returns up to 20 rows with a nonzero lastoktime, newest first.
	 */
	public List<videodata> getLastPlay(Activity ctx){
		List<videodata> lstString = new ArrayList<videodata>();
		String[] cols = ysdwProvider.ALLCOLUMN;     
		String qs = "lastoktime != ?";
		List<String> lstTitle = new ArrayList<String>();
		Cursor cursor = null;       
		try{
			String[] qsA = new String[] {
				"0"
			};	
			
			// The LIMIT rides in the sort order argument, so the provider's query must pass it
			// through as the ORDER BY text for the cap to apply.
			cursor = ctx.getContentResolver().query(ysdwProvider.CONTENT_URI, cols,qs, qsA, "lastoktime desc LIMIT 20");     
			while (cursor != null && cursor.moveToNext()) {  
				String str = cursor.getString(cursor.getColumnIndex("title"));
				videodata info = getVideodata(cursor);
				lstString.add(info);
			}
		}catch(Exception ex){}
		finally{
			if(cursor!=null)
				cursor.close();
		}
		return lstString;
	}
	
	/**
	 * Returns up to 20 rows whose playokmode is nonzero, highest mode first.
	 */
	public List<videodata> getMyFavPlay(Activity ctx, int index){
		List<videodata> lstString = new ArrayList<videodata>();
		String[] cols = ysdwProvider.ALLCOLUMN;     
		String qs = "playokmode != 0";
		List<String> lstTitle = new ArrayList<String>();
		Cursor cursor = null;       
		try{
			String[] qsA = null;	
			
			cursor = ctx.getContentResolver().query(ysdwProvider.CONTENT_URI, cols,qs, qsA, "playokmode desc LIMIT 20");     
			while (cursor != null && cursor.moveToNext()) {  
				String str = cursor.getString(cursor.getColumnIndex("title"));
				videodata info = getVideodata(cursor);
				lstString.add(info);
			}
		}catch(Exception ex){}
		finally{
			if(cursor!=null)
				cursor.close();
		}
		return lstString;
	}
	/**
	 * Searches by title across all provinces and cities; of several matches, the one with the
	 * highest playokmode is returned, and null comes back when there are none.
	 */
	public videodata getVideoByTitle(Activity ctx, String strTitle){
		videodata res = null;
		String[] cols = ysdwProvider.ALLCOLUMN;     
		String qs = "title = ?";
		List<String> lstTitle = new ArrayList<String>();
		Cursor cursor = null;       
		try{
			String[] qsA = new String[] {
					strTitle
			};	
			cursor = ctx.getContentResolver().query(ysdwProvider.CONTENT_URI, cols,qs, qsA, "playokmode desc LIMIT 1");     
			while (cursor != null && cursor.moveToNext()) {  
				String str = cursor.getString(cursor.getColumnIndex("title"));
				res = getVideodata(cursor);
			}
		}catch(Exception ex){}
		finally{
			if(cursor!=null)
				cursor.close();
		}
		return res;
	}
	/**
	 * Reads the cursor's current row without moving it; the cursor must include every column named
	 * here, which ysdwProvider.ALLCOLUMN is used for at each call.
	 */
	public videodata getVideodata(Cursor cursor)
	{
		videodata videoData = new videodata();
		videoData.mStrUrl = cursor.getString(cursor.getColumnIndex("url"));
		videoData.mStrCity = cursor.getString(cursor.getColumnIndex("city"));
		videoData.mStrProvince = cursor.getString(cursor.getColumnIndex("province"));
			videoData.mStrHDUrl = cursor.getString(cursor.getColumnIndex("hdurl"));
			videoData.mStrLDUrl = cursor.getString(cursor.getColumnIndex("ldurl"));
			videoData.mStrVideoType = cursor.getString(cursor.getColumnIndex("citytype"));
			videoData.mStrPicUrl = cursor.getString(cursor.getColumnIndex("picurl"));
			videoData.mLastOkTime = cursor.getLong(cursor.getColumnIndex("lastoktime"));
			videoData.mLastReflashTime = cursor.getLong(cursor.getColumnIndex("reflashtime"));
			videoData.mLastUpdateTime = cursor.getLong(cursor.getColumnIndex("updatetime"));
			videoData.mPlayOkTime = cursor.getInt(cursor.getColumnIndex("playoktimes"));
			videoData.mPlayTimes = cursor.getInt(cursor.getColumnIndex("playtimes"));
			videoData.mPlayMode = cursor.getInt(cursor.getColumnIndex("playokmode"));
			videoData.mStrUrl2 = cursor.getString(cursor.getColumnIndex("url2"));
			videoData.mStrTitle = cursor.getString(cursor.getColumnIndex("title"));
			
			return videoData;
	}
	
	/**
	 * Returns null when any key is null, when no row matches, or when the query fails; otherwise
	 * it returns the first matching row.
	 */
	public videodata getVideoData(Activity ctx, String province,String city,String title){
		videodata videoData = null;	
		
		if(province==null || city==null || title== null)
			return videoData;
		String[] cols = ysdwProvider.ALLCOLUMN; 
		// Rows of type "3" and "2" are excluded, so such entries are never returned here even when
		// the keys match.
		String qs = "citytype != ?"+") AND ("+"citytype != ?"+") AND ("+"province =?) AND ("+"city =?) AND ("+"title =? ";     
		List<String> lstString = new ArrayList<String>();
		Cursor cursor = null;       
		try{
			String[] qsA = new String[] {
					"3","2",province, city, title
			};	
			cursor = ctx.getContentResolver().query(ysdwProvider.CONTENT_URI, cols,qs, qsA, null);     
			if (cursor != null && cursor.moveToNext()) {  
				videoData = getVideodata(cursor);
			}
		}catch(Exception ex){}
		finally{
			if(cursor!=null)
				cursor.close();
		}
		
		return videoData;
	}
	/**
	 * Excludes only type "3", unlike getVideoData, which also excludes "2"; returns the url of the
	 * first match or null.
	 */
	public String getUri(Activity ctx, String province,String city,String title)
	{
		String strUrl = null;
		String[] cols = new String[] {
			"url"      
		};  	
		String qs = "citytype != ?"+") AND ("+"province =?) AND ("+"city =?) AND ("+"title =? ";
		List<String> lstString = new ArrayList<String>();
		Cursor cursor = null;       
		try{
			String[] qsA = new String[] {
				"3", province, city, title
			};	
			cursor = ctx.getContentResolver().query(ysdwProvider.CONTENT_URI, cols,qs, qsA, null);     
			if (cursor != null && cursor.moveToNext()) {  
				strUrl= cursor.getString(cursor.getColumnIndex("url"));
			 
			}
		}catch(Exception ex){}
		finally{
			if(cursor!=null)
				cursor.close();
		}
		return strUrl;
	}
	
	static RtspData _RtspData = null;
	/**
	 * Creates the shared object on first call; later calls return the same one, so the city cache
	 * and init counter are shared.
	 */
	public static RtspData Instance(){
		if(_RtspData == null){
			_RtspData = new RtspData();
		}
		return _RtspData;
	}
	
	/**
	 * Loads the four bundled rtsp XML assets in turn, at most once per hour of wall-clock time.
	 */
	public void readXML(Activity ctx){
		int nLast = utility.Instance().getIntPreferencesValue(ctx, "lastReadTime",0);
		int curTime = (int) (System.currentTimeMillis()/1000);
		// The stored time starts at 0, so the first run always loads. For a last read at 1000 and
		// now 4600 the difference is 3600 and files load; the negative bound also reloads when the
		// clock has moved back an hour or more.
		if(curTime - nLast >= 3600 || curTime - nLast <= -3600)//1小时更新一次
		{
			// The time is saved before the files are opened, so a failed open still waits an hour
			// before the next try.
			utility.Instance().SaveIntPreference(ctx, "lastReadTime",  curTime);
			AssetManager am = ctx.getAssets();
			   try {
				   InputStream is; 
			            is  = am.open("rtsp.xml");
			            readXML(ctx,is,"rtsp.xml",false,null,true);
			            is  = am.open("rtsp2.xml");
			            readXML(ctx,is,"rtsp2.xml",false,null,true);
			            is  = am.open("rtsp3.xml");
			            readXML(ctx,is,"rtsp3.xml",false,null,true);
			            is  = am.open("rtsp4.xml");
                readXML(ctx,is,"rtsp4.xml",false,null,true);
			        } catch (IOException e) {
			            e.printStackTrace();
			        }
		}
	}
	/**
	 * Parses one XML stream of province, city and video elements and writes a row for each video.
	 * The stored version for the file is kept in preferences under the file name plus " version".
	 */
	public void readXML(Activity ctx, InputStream inStream, String file,boolean bIsForce,String version,boolean bIsFirst){
		   DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); 
		
		   try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = builder.parse(inStream);
			Element root = dom.getDocumentElement();
			// A caller-supplied version wins; otherwise the root's version attribute is used,
			// which is "" when missing.
			if(version==null || version.length() <= 0 )
			 version= root.getAttribute("version");
			
			// With no stored version, bIsFirst is forced true so rows go in by plain insert rather
			// than lookup and update.
			String lastVersion = utility.Instance().getPreferencesValue(ctx, file+" version", null);
			if(lastVersion == null)
			{
				lastVersion = "1.0";
				bIsFirst = true;
			}
			// The check is a suffix test: stored "1.0" and file version "1.0" match and the load
			// is skipped unless forced. An empty version matches any stored value, so such a file
			// loads only when bIsForce is set.
			if(bIsForce||!lastVersion.endsWith(version))//版本不同就更新
			{
				NodeList provinces = root.getElementsByTagName("province");
				for (int i = 0; i < provinces.getLength(); i++)
				{
					Element province = (Element) provinces.item(i);
					// A missing order attribute becomes "W", which sorts that province after ones
					// ordered with earlier letters under szorder asc.
					String strProOrder = province.getAttribute("order"); //当前省份排序字符
					if(strProOrder == null || strProOrder.length() < 1 )
						strProOrder = "W";
					String strProvince = province.getAttribute("name");//当前省份名字,过滤掉前面的Ascii
					strProvince = getHanString(strProvince);
					//获取省份下面的城市标签；attr:name type
					NodeList citys = province.getElementsByTagName("city");
					for (int j = 0; j < citys.getLength(); j++) {
						Element city =  (Element) citys.item(j);
						String strCityOrder = city.getAttribute("order"); //当前城市排序字符
						if(strCityOrder == null || strCityOrder.length() < 1 )
							strCityOrder = "W";
						String strCity = city.getAttribute("name");//当前城市名字,过滤掉前面的Ascii
						strCity = getHanString(strCity);
						String strType = city.getAttribute("type");//当前城市视频的类型
						// The city order is appended to strProOrder itself. With province order
						// "A" and cities ordered "B" then "C", the first city's videos get "AB"
						// and the second's "ABC".
						strProOrder += strCityOrder;
						NodeList videos = city.getElementsByTagName("video");//该城市下的视频列表
						for (int k = 0; k < videos.getLength(); k++) {
							Element video =  (Element) videos.item(k);
							String strTitle = video.getAttribute("name");
							// Titles starting with '#' or '!' keep their leading characters;
							// others lose everything before the first GB2312 character.
							if(strTitle.indexOf('#') != 0 && strTitle.indexOf('!') != 0)
								strTitle = getHanString(strTitle);
							if(video.getNodeType() == Node.ELEMENT_NODE){
								String strUrl = getChildValue("url", video,true);//get child 的 值
								// Every "::1;" in the url becomes "&"; the pattern has no regex
								// metacharacters, so replaceAll treats it literally.
								strUrl=strUrl.replaceAll("::1;", "&");
								String strUrl2= getChildValue("url2", video,true);
								strUrl2=strUrl2.replaceAll("::1;", "&");
								if(strUrl2.length()>10)
									strUrl2=strUrl2.replaceAll("::1;", "&");
								ContentValues values = new ContentValues(); 
								values.put("citytype", strType); 
								values.put("province", strProvince);
								values.put("city", strCity);
								values.put("title", strTitle);	
								values.put("url", strUrl);
								values.put("hdurl", getChildValue("hdurl", video,true));
								values.put("ldurl", getChildValue("ldurl", video,true));

								values.put("url2", strUrl2);
								values.put("szorder", strProOrder);
								try{
									// bIsFirst may come from the caller or from the missing stored
									// version above; a failure on one row is printed and the loop
									// goes on.
									if(bIsFirst)
									{
										FirstInsert(ctx,values);
										utility.Log("", "first Insert!");
									}
									else
										UpdateOrInsert(ctx,values);
								}catch(Exception ex){
									ex.printStackTrace();
								}
							
							}
						}
					}
				}

				inStream.close();
				// The version is saved only after every row is written, so a parse error leaves it
				// unsaved and the file is processed again next time.
				utility.Instance().SaveStringPreference(ctx, file + " version", version);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * This test encodes the char in GBK, whose two-byte range it checks (GB2312 lies within it).
	 * It is true only when the char encodes to exactly two bytes, with a lead byte in 0x81..0xFE
	 * and a trail byte in 0x40..0xFE.
	 */
	public boolean isGB2312(char chars){
		String str = chars+"";
		boolean isGB2312=false;
		byte[] bytes = str.getBytes(java.nio.charset.Charset.forName("GBK"));
		if (bytes.length == 2) {  
			int[] ints = new int[2];  

			ints[0] = bytes[0] & 0xff;  
			ints[1] = bytes[1] & 0xff;  

			if (ints[0] >= 0x81 && ints[0] <= 0xFE  
					&& ints[1] >= 0x40 && ints[1] <= 0xFE) {  
				isGB2312 = true;  
			}   
		}   
		return isGB2312;   
	}
	/**
	 * Drops characters before the first GB2312 character. The loop leaves nBegin at that
	 * character. For example, with "1a北京", nBegin becomes 2 and "北京" is returned.
	 */
	String getHanString(String str)
	{
		StringBuffer strOut = new StringBuffer();
		int nBegin = 0;
		boolean b = str.contains(".");
		for(int i=0; i< str.length(); i++)
		{
			if(!isGB2312(str.charAt(i)))
				nBegin = i+1;
			else{
				break;
			}
		}
		// A string with no GB2312 character, or whose only GB2312 character is last, is returned
		// unchanged.
		if(nBegin < str.length()-1)
			return str.substring(nBegin);
		return str;
	}
	/**
	 * Trims spaces, tabs, CR and LF. nEnd is exclusive, the string's length when it has no trailing
	 * blank; the substring is taken only when a leading blank exists, so a string with only
	 * trailing blanks is returned as is.
	 */
	String TrimString(String str)
	{
		StringBuffer strOut = new StringBuffer();
		int nBegin = 0;
		for(int i=0; i< str.length(); i++)
		{
			if(str.charAt(i)==' ' || str.charAt(i)=='\t'|| str.charAt(i)=='\r'|| str.charAt(i)=='\n')
				nBegin = i+1;
			else{
				break;
			}
		}
		int nEnd = str.length();
		// The loop stops before reaching nBegin. For "  ab  ": nBegin is 2, then i=1 and i=2 hit
		// spaces and set nEnd to 4, and i=3 hits 'b'.
		for(int i=1; i< str.length()-nBegin; i++)
		{
			if(str.charAt(str.length()-i)==' ' ||str.charAt(str.length()-i)=='\t'||str.charAt(str.length()-i)=='\r'||str.charAt(str.length()-i)=='\n')
				nEnd = str.length() - i;
			else{
				break;
			}
		}
		// Continuing that example, nEnd 4 is greater than nBegin 2, so "ab" is returned.
		if(nEnd > nBegin && nBegin > 0)
			str = str.substring(nBegin, nEnd);
		else if(nBegin > 0 && nBegin < str.length()-1)
			str = str.substring(nBegin);
		return str;
	}
	/**
	 * Returns the trimmed text of the first descendant element named strName, or "" when there is
	 * none or it has no child; the "" lets readXML call replaceAll on the result.
	 */
	String getChildValue(String strName,Element in, boolean bIsTrim)
	{
		String res = "";
		// getElementsByTagName searches all descendants in document order, so a matching element
		// nested deeper still counts.
		NodeList nodes = in.getElementsByTagName(strName);
		if(nodes!=null && nodes.getLength() > 0 )
		{
			Element node = (Element) nodes.item(0);
			if(node!=null && node.getFirstChild()!=null)
			{
				res = node.getFirstChild().getNodeValue();
				if(bIsTrim)
					res = TrimString(res);
			}
		}
		else{
			res = "";
		}

		return res;  
	}
	/**
	 * Does work only on Android and only for the first 100 calls, recomputing bisDomoOnly each
	 * time.
	 */
	public void init(Context ctx)
	{
		if(mainActivity.sbIsAndroid && ninittime < 100 )
		{
			ninittime++;
			bisDomoOnly = false;
		if(mainActivity.sbIsAndroid)
		{
			int domoonly = utility.Instance().getIntPreferencesValue(ctx, "domoonly", 0);
			// The stored value defaults to 0, so with no domoonly preference any non-negative
			// version code sets bisDomoOnly; a stored 10 with version code 9 leaves it false.
			if(mainActivity.sVersionCode >= domoonly)
				bisDomoOnly = true;
		}
		}
	}
}
