/*
 * Stores and reads per-title download records through the content provider at
 * ysdwProvider.DOWNLOAD_URI, where each row is identified by its province, city and title. Most
 * writes build a ContentValues and pass it to UpdateOrInsert(Activity, ContentValues), which looks
 * for a row with the same three keys and then updates it or inserts a new one. FirstInsert,
 * UpdateBookMark and DeleteAll call the resolver directly. Read methods turn cursor rows into
 * TitleInfo objects with getTitledata and close each cursor in a finally block. The class also
 * checks free external storage before recording and builds local .txt or .mp3 paths under
 * config.getRecordPath(), creating the folders the first time a path is built. The object from
 * Instance() holds the city cache and the folder-creation flag, and all callers share the static
 * error-display flag and time.
 */
package com.ts.ysdw;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadData {
	
	/**
	 * Static, so every caller shares it. canRecord reads it to decide whether to show the
	 * low-space message, and resets it to false whenever space is sufficient.
	 */
	public static boolean bIsShowError = false;
	/**
	 * Time of the last low-space message in milliseconds. canRecord sets it only while
	 * bIsShowError is true.
	 */
	public static long mLastShowTime = 0L;
	static DownloadData _instance = null;
	/**
	 * Set by InitRecorder before it creates any folder, so folder creation runs at most once per
	 * instance even if it fails.
	 */
	boolean mbIsInit = false;
	/**
	 * Caches city lists by province name only. The first non-empty result for a province is
	 * returned for every later call, whatever alltype or strType those calls pass.
	 */
	HashMap<String, List<String>> mMapCitys = new HashMap<String, List<String>>();
	
	public void DeleteAll(Activity ctx)
	{
		// Passes no selection and no arguments, so the provider receives no filter for the delete.
		ctx.getContentResolver().delete(ysdwProvider.DOWNLOAD_URI, null, null);
	}
	
	/**
	 * Unlike the overloads below, this one puts every argument, including nulls, so a null here is
	 * written to that column by the update or the insert.
	 */
	public synchronized void Insert(Activity ctx, String province,
			String city,
			String title,
			String url,
			String cityType) {

		ContentValues values = new ContentValues();
		values.put("city", city);
		values.put("province", province);
		values.put("title", title);
		values.put("url",url);
		values.put("citytype", cityType);
		UpdateOrInsert(ctx, values);
	}
	
	
	public synchronized void FirstInsert(Activity ctx, String province,
			String city,
			String title,
			String url,
			String cityType) {

		ContentValues values = new ContentValues();
		values.put("city", city);
		values.put("province", province);
		values.put("title", title);
		values.put("url",url);
		values.put("citytype", cityType);
		
		// Inserts without the lookup that UpdateOrInsert does, so it does not check for an
		// existing row with the same province, city and title.
		ctx.getContentResolver().insert(ysdwProvider.DOWNLOAD_URI, values);
	}
	
	
	public synchronized void FirstInsert(Activity ctx, String province,
			String city,
			String title,
			String url,
			String localUrl,
			String cityType) {

		// Null arguments are left out of the values, so those columns are not set by this insert.
		ContentValues values = new ContentValues();
		
		if(city != null)
			values.put("city", city);
		
		if(province != null)
			values.put("province", province);
		
		if(title != null)
			values.put("title", title);
		
		if(url != null)
			values.put("url",url);
		
		if(localUrl != null)
			values.put("localuri",localUrl);
		
		if(cityType != null)
			values.put("citytype", cityType);
		
		
		ctx.getContentResolver().insert(ysdwProvider.DOWNLOAD_URI, values);
	}
	
	
	public synchronized void Insert(Activity ctx, String province,
			String city,
			String title,
			String url,
			String cityType,
			boolean ReflashUpdateTime) {

		ContentValues values = new ContentValues();
		
		if(city != null)
			values.put("city", city);
		
		if(province != null)
			values.put("province", province);
		
		if(title != null)
			values.put("title", title);
		
		if(url != null)
			values.put("url",url);
		
		if(cityType != null)
			values.put("citytype", cityType);
		
		// Stores the time in whole seconds. For example, 1700000000123 ms becomes 1700000000.
		if(ReflashUpdateTime)
			values.put("updatetime",(System.currentTimeMillis()/1000));
				
		UpdateOrInsert(ctx, values);
	}
	
	public synchronized void InsertOrUpdate(Activity ctx, String province,
			String city,
			String title,
			String url,
			String localUrl,
			String cityType) {

		ContentValues values = new ContentValues();
		
		if(city != null)
			values.put("city", city);
		
		if(province != null)
			values.put("province", province);
		
		if(title != null)
			values.put("title", title);
		
		if(url != null)
			values.put("url",url);
		
		if(localUrl != null)
			values.put("localuri",localUrl);
		
		if(cityType != null)
			values.put("citytype", cityType);
		
		UpdateOrInsert(ctx, values);
	}
	
	/**
	 * Falls back to the main activity when ctx is null, and returns without writing if that is
	 * null too. Any exception from the query, update or insert is caught and dropped, so callers
	 * get no sign that a write failed.
	 */
	public synchronized void UpdateOrInsert(Activity ctx, ContentValues values) {

		if (ctx == null) {
			ctx = mainActivity.s_MainActivity;
		}
		if (ctx == null) {
			return;
		}

		// The clause has no opening parenthesis at its start and no closing one at its end. It
		// forms a balanced expression only once the query layer wraps it in one pair.
		String qs = "province =?) AND (city =?) AND (title =? ";
		String argProvince = values.getAsString("province");
		String argCity = values.getAsString("city");
		String argTitle = values.getAsString("title");
		// A null province, city or title in values becomes a null bind argument.
		String[] qsA = new String[] { argProvince, argCity, argTitle };

		String colum[] = new String[] { "province", "city", "title", "isfinish" };
		Cursor cursor = null;
		try {
			cursor = ctx.getContentResolver().query(
					ysdwProvider.DOWNLOAD_URI, colum, qs, qsA, null);
			if (cursor != null && cursor.moveToFirst()) {
				String city = cursor.getString(cursor
						.getColumnIndex("city"));
				String province = cursor.getString(cursor
						.getColumnIndex("province"));
				String title = cursor.getString(cursor
						.getColumnIndex("title"));
				
				// An isfinish of 10 in the values means "keep the stored state": it is replaced by
				// the row's current isfinish before the update. When no row exists, the value 10
				// is inserted as given.
				if (values != null && values.getAsInteger("isfinish") != null
						&& values.getAsInteger("isfinish").intValue() == 10) {
					if (cursor != null) {
						values.put("isfinish", cursor.getInt(cursor
								.getColumnIndex("isfinish")));
					}
				}
				
				// Only the cursor's existence is used; the update passes a null selection, which
				// ysdwProvider takes as the row named by the province, city and title in values.
				ctx.getContentResolver().update(ysdwProvider.DOWNLOAD_URI, values, null, null);
				// This message is written only after the update call returns. If the update
				// throws, the catch below skips it.
				utility.Log("", "UpdateOrInsert: update");
			} else {
				utility.Log("", "UpdateOrInsert: insert");
				ctx.getContentResolver().insert(
						ysdwProvider.DOWNLOAD_URI, values);

			}

		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		
	}
	
	
	public synchronized void UpdateBookMark(Activity ctx,String strProvince,String strCity,String strTitle,int bookMark) {
		
		if(ctx == null)
		{
			ctx = mainActivity.s_MainActivity;
		}
		
		if(ctx == null)
		{
			return;
		}
		
		ContentValues values = new ContentValues();

		values.put("province", strProvince);
		values.put("city", strCity);
		values.put("title", strTitle);
		// The bookmark value is stored in the playokmode column, the same column that getTitledata
		// reads into mPlayMode.
		values.put("playokmode", bookMark);
		
		utility.Log("", "UpdateBookMark "+strProvince +"  "+strCity +" "+strTitle +" "+bookMark);
		// Uses the same null-selection update as UpdateOrInsert. No row is inserted here, so a
		// missing row gets no bookmark.
		ctx.getContentResolver().update(ysdwProvider.DOWNLOAD_URI, values,  null,  null);
	}
	
	/**
	 * Returns free bytes when the card is mounted, -1 when it is removed, and 0 for any other
	 * state, such as unmounted or read-only.
	 */
	public static long getAvailableExternalMemorySize() {  
        long size = 0;  
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {  
            File path = Environment.getExternalStorageDirectory();  
            StatFs stat = new StatFs(path.getPath());  
            long blockSize = stat.getBlockSize();  
            long availableBlocks = stat.getAvailableBlocks(); 
            // Both operands are long here, so the product does not overflow int on large cards.
            size = availableBlocks * blockSize;  
        } else if (Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) {  
            size = -1;  
        }  
        return size;  
    }  
    
    public static long getTotalExternalMemorySize() {  
        long size = 0;  
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {  
            File path = Environment.getExternalStorageDirectory();  
            StatFs stat = new StatFs(path.getPath());  
            long blockSize = stat.getBlockSize();  
            long totalBlocks = stat.getBlockCount();  
            size = totalBlocks * blockSize;  
        } else if (Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) {  
            size = -1;  
        }  
        return size;  
    }
    
	/**
	 * Returns true only when free space is at least 20 * 1024 * 1024 = 20971520 bytes. A removed
	 * card gives -1 and a card in any other unmounted state gives 0, so both return false.
	 */
	public static boolean canRecord(boolean bIsForceShow) {
		boolean bRet = false;
		long freeSize = getAvailableExternalMemorySize();
		if (freeSize < 20 * 1024 * 1024) 
		{
			// Integer division by 1024 happens before the cast. For example, 5242880 bytes gives
			// 5120 KB, which prints as 5.0M below.
			float fsize = (float) (freeSize / 1024);
			// The message shows whenever bIsShowError is false. When the flag is true, it shows
			// only if bIsForceShow is set and more than 10000 ms have passed since mLastShowTime.
			if((bIsShowError == false || bIsForceShow)
					&&(bIsShowError == false || Math.abs(System.currentTimeMillis() - mLastShowTime) > 10000) )
			{
				mainActivity.ShowMessage("sdcard 空间不足,只剩"
						+ (float) (fsize / (float) (1024))
						+ "M,下载停止");
				if (bIsShowError) {
					mLastShowTime = System.currentTimeMillis();
				}
			}
			utility.Log("", "sdcard 空间不足,只剩"
					+ (float) (fsize / (float) (1024)) + "M,下载停止");

		} else 
		{
			// Sufficient space clears the flag, so the next shortage always shows its message.
			bIsShowError = false;
			float fsize = (float) (freeSize / 1024);
			utility.Log("", "sdcard 空间充足,还有"
					+ (float) (fsize / (float) (1024)) + "M,可以下载");
			bRet = true;
		}
		return bRet;
	}
	
	
	
	void InitRecorder() {
		if (mbIsInit == false) {

			mbIsInit = true;
			// Creates the folder with a single mkdir, which makes only the last path segment. If a
			// plain file already has that name, it is deleted first.
			String strDir = config.getSdcardPath() + "有声读物";
			File tempF = new File(strDir);
			if (tempF == null || tempF.exists() == false
					|| tempF.isFile() == true) {
				if (tempF != null && tempF.isFile() == true) {
					tempF.delete();
				}
				tempF.mkdir();
			}
			
			
			File recordF = new File(config.getRecordPath());
			if (recordF == null || recordF.exists() == false
					|| recordF.isFile() == true) {
				if (recordF != null && recordF.isFile() == true) {
					recordF.delete();
				}
				recordF.mkdir();
			}
			
			// The txt subfolder is made after the record folder because mkdir needs the parent
			// folder to exist.
			File recordTxtF = new File(config.getRecordPath()+"/txt");
			if (recordTxtF == null || recordTxtF.exists() == false
					|| recordTxtF.isFile() == true) {
				if (recordTxtF != null && recordTxtF.isFile() == true) {
					recordTxtF.delete();
				}
				recordTxtF.mkdir();
			}
			
			
			File recordCanWriteF = new File(config.getRecordPath());
			// Checks the record folder again after creation. If it is still not a writable
			// directory, the user is told that recording is not possible. Nothing else stops.
			if (recordCanWriteF == null || !recordCanWriteF.canWrite() || !recordCanWriteF.isDirectory()) {
				mainActivity.ShowMessage("没有找到sdcard，不能进行录像");
			}
		}
	}
	
	public void initTxtLoadFileName(Activity ctx, TitleInfo data,
			String strName) {
		// Leaves data unchanged when any of the three key fields is missing.
		if (data == null || data.mStrProvince == null
				|| data.mStrCity == null || data.mStrTitle == null) {
			return;
		}
		// 本地路径尚未设置时生成文件名
		if (data.mStrLocalUrl == null || data.mStrLocalUrl.length() < 4) {
			InitRecorder();
			
			String strTitle = data.mStrTitle;
			// A non-empty strName takes the place of the stored title as the base of the file
			// name.
			if (strName != null && strName.length() > 0) {
				strTitle = strName;
			}
			strTitle = strTitle.replace("/", "");
			strTitle = strTitle.replace(":", "");
			strTitle = strTitle.replace("*", "");
			strTitle = strTitle.replace("?", "");
			strTitle = strTitle.replace("\"", "");
			strTitle = strTitle.replace("<", "");
			strTitle = strTitle.replace(">", "");
			// Only the two-character CR LF pair is removed. A lone line break stays in the name.
			strTitle = strTitle.replace("\r\n", "");
			strTitle = strTitle.replace("\\", "");
			
			// The cut is made before the extension is added, so the name is at most 34 characters.
			// For example, "Part 1/2: Intro?" becomes "Part 12 Intro.txt".
			if (strTitle.length() > 30) {
				strTitle = strTitle.substring(0, 30);
			}
			strTitle = strTitle + ".txt";
			String currentFilseDir = config.getRecordPath() + "/" + strTitle;
			data.mStrLocalUrl = currentFilseDir;
		}
		
	}
	
	
	/**
	 * Same rules as initTxtLoadFileName, except that the name ends in ".mp3".
	 */
	public void initMp3LoadFileName(Activity ctx, TitleInfo data,
			String strName) {
		if (data == null || data.mStrProvince == null
				|| data.mStrCity == null || data.mStrTitle == null) {
			return;
		}
		// 本地路径尚未设置时生成文件名
		if (data.mStrLocalUrl == null || data.mStrLocalUrl.length() < 4) {
			InitRecorder();
			
			String strTitle = data.mStrTitle;
			if (strName != null && strName.length() > 0) {
				strTitle = strName;
			}
			strTitle = strTitle.replace("/", "");
			strTitle = strTitle.replace(":", "");
			strTitle = strTitle.replace("*", "");
			strTitle = strTitle.replace("?", "");
			strTitle = strTitle.replace("\"", "");
			strTitle = strTitle.replace("<", "");
			strTitle = strTitle.replace(">", "");
			strTitle = strTitle.replace("\r\n", "");
			strTitle = strTitle.replace("\\", "");
			
			if (strTitle.length() > 30) {
				strTitle = strTitle.substring(0, 30);
			}
			strTitle = strTitle + ".mp3";
			String currentFilseDir = config.getRecordPath() + "/" + strTitle;
			
			data.mStrLocalUrl = currentFilseDir;
			return;
		}
		
	}
	
	/**
	 * Turns a TitleInfo into ContentValues, leaving out fields that hold their "unset" values, and
	 * passes them to UpdateOrInsert. Because of these unset values, this path cannot write 0 into
	 * totalsize, playokmode, level, favlevel, lastaudiotime or lastplaytime, and cannot write 10
	 * into isacceptranges, isconnecterror or isfinish.
	 */
	public synchronized void UpdateOrInsert(Activity ctx, TitleInfo data,boolean bIsUpdataSize) {
		if (data == null || data.mStrProvince == null
				|| data.mStrCity == null || data.mStrTitle == null) {
			return;
		}
		
		ContentValues values = new ContentValues();
		if (data.mStrUrl != null)
			values.put("url", data.mStrUrl);

		if (data.mStrCity != null)
			values.put("city", data.mStrCity);

		if (data.mStrProvince != null)
			values.put("province", data.mStrProvince);

		if (data.mStrTitle != null)
			values.put("title", data.mStrTitle);

		if (data.mStrLocalUrl != null)
			values.put("localuri", data.mStrLocalUrl);
		if (data.mStrType != null)
			values.put("citytype", data.mStrType);
		// An mnUpdataTime of 1 means the stored update time is kept.
		if(data.mnUpdataTime != 1)
		{
			values.put("updatetime", data.mnUpdataTime);
		}
		// A finish size is written only when bIsUpdataSize is true and the size is not negative.
		// This lets callers update other fields without overwriting progress.
		if (data.mnFinishSize >= 0) {
			if(bIsUpdataSize)
			{
				if(data.mnFinishSize == 0)
				{
					utility.Log("", "insert download UpdateOrInsert updatasize ");
				}
				values.put("finishsize",data.mnFinishSize);
			}
		}

		if (data.mnTotalSize != 0) {
			values.put("totalsize", data.mnTotalSize);
		}
		if(data.mPlayMode!=0)
		{
			values.put("playokmode", data.mPlayMode);
		}
		if(data.mnLevel!=0)
		{
			values.put("level", data.mnLevel);
		}
		if(data.mnFavLevel !=0)
		{
			values.put("favlevel", data.mnFavLevel);
		}
		
		// For these two flags, 10 means "not set", while 0 is a real value and is written.
		if(data.mnAcceptRanges !=10)
		{
			values.put("isacceptranges", data.mnAcceptRanges);
		}
		if(data.mnConnectError !=10)
		{
			values.put("isconnecterror", data.mnConnectError);
		}
		
		if(data.mnLastAudioTime!=0)
		{
			values.put("lastaudiotime", data.mnLastAudioTime);
		}
		if(data.mnLastPlayTime != 0)
		{
			values.put("lastplaytime", data.mnLastPlayTime);
		}
			

		// An mnIsFinish of 10 leaves isfinish out of the values, so the stored state is kept.
		if (data.mnIsFinish == 10) {
			utility.Log("", "insert download UpdateOrInsert" + data.mStrLocalUrl
					+ " " + data.mnIsFinish);
		} else if (data.mnIsFinish != 10) {
			values.put("isfinish", data.mnIsFinish);
		}
		
		 UpdateOrInsert(ctx, values);
	}
	
	public List<String> getProvincs(Activity ctx, String strType )
	{
		String[] columns = new String[] { "province" };

		// "0=0" always matches, so when strType is null, every row is grouped.
		String selection = "0=0)";

		String[] selectionArgs = null;
		if (strType != null) {
			selection = "citytype= ?)";
			selectionArgs = new String[] { strType };
		}
		// The text after the condition is appended so that, once the provider wraps the selection
		// in parentheses, it reads as a GROUP BY on province, which returns one row per distinct
		// province.
		selection = selection + " GROUP BY  (province";

		List<String> lstString = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = ctx.getContentResolver().query(
					ysdwProvider.DOWNLOAD_URI, columns, selection, selectionArgs, null);
			while (cursor != null && cursor.moveToNext()) {
				String strCity = cursor.getString(cursor
						.getColumnIndex("province"));
				lstString.add(strCity);			
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}	
		
		
		
		return lstString;
	}
	
	
	public List<String> getCityOfProvinc(Activity ctx, String strProvinc,
			boolean alltype, String strType) {
		
		// A cache hit returns the same list object that was stored, so a caller that changes it
		// also changes the cached copy.
		if(mMapCitys.containsKey(strProvinc))
		{
			utility.Log("", "getCityOfProvinc return buff");
			return mMapCitys.get(strProvinc);
		}
		
		String[] columns = new String[] { "city" };

		// By default, rows whose citytype is "3" or "2" are excluded. The argument order below
		// must match the placeholders in whichever selection is chosen.
		String selection = "citytype != ?) AND (citytype != ?) AND (province =?)";

		if (strType != null) {
			selection = "citytype = ?) AND (province =?)";
		} else if (alltype == true) {
			selection = " province =?)";
		}
		// Grouping by city gives each city once per province, using the same parenthesis wrapping
		// as getProvincs.
		selection = selection + " GROUP BY  (city";
		
		
		String[] selectionArgs;
		if (strType != null) {
			selectionArgs = new String[] { strType, strProvinc };
		} else if (alltype == true) {
			selectionArgs = new String[] { strProvinc };
		} else {
			selectionArgs = new String[] { "3", "2", strProvinc };
		}

		List<String> lstString = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = ctx.getContentResolver().query(
					ysdwProvider.DOWNLOAD_URI, columns, selection, selectionArgs, null);
			while (cursor != null && cursor.moveToNext()) {
				String strCity = cursor.getString(cursor
						.getColumnIndex("city"));
				lstString.add(strCity);			
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}	
		
		// An empty result, including one caused by a failed query, is not cached, so the next call
		// queries again.
		if(lstString!=null&&lstString.size()>0)
		{
			mMapCitys.put(strProvinc, lstString);
		}
		
		return lstString;
	}

    // 根据省和城市获取标题信息
	public List<TitleInfo> getTitleInfoOfCity(Activity ctx, String strPronvince,
			String strCity, String strType) {
		// Only title, url and playokmode are read. The other TitleInfo fields keep their defaults.
		String selection = "province = ?) AND (city =?";
		String[] selectionArgs = { strPronvince, strCity };
		String[] columns = new String[] { "title", "url",
				"playokmode" };
		if (strType != null) {
			selection = "citytype = ?) AND (province = ?) AND (city =?";
			selectionArgs = new String[] { strType, strPronvince, strCity };
		}
		List<TitleInfo> lstString = new ArrayList<TitleInfo>();
		Cursor cursor = null;
		try {
			cursor = ctx.getContentResolver().query(
					ysdwProvider.DOWNLOAD_URI, columns, selection, selectionArgs, null);
			while (cursor != null && cursor.moveToNext()) {
				TitleInfo info = new TitleInfo();				
				info.mStrTitle = cursor.getString(cursor.getColumnIndex("title"));
				info.mStrUrl = cursor.getString(cursor.getColumnIndex("url"));
				info.mPlayMode = cursor.getInt(cursor
						.getColumnIndex("playokmode"));
				lstString.add(info);
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return lstString;
	}

    // 获取未完成的任务
	public synchronized List<TitleInfo> getUnfinish(Activity ctx,boolean bIncludePause) {
		if(ctx ==  null)
		{
			return new ArrayList<TitleInfo>();
		}
		
		String[] columns = ysdwProvider.DOWNLOADCOLUMN;

		// Rows with isfinish 0 are unfinished. When bIncludePause is false, rows whose
		// isconnecterror is 2 are also left out.
		String selection = "isfinish =0 ";
		if(bIncludePause == false)
		{
			selection = selection + " AND isconnecterror !=2 ";
		}
		
		
		String[] selectionArgs = null;
		List<TitleInfo> lstString = new ArrayList<TitleInfo>();
		Cursor cursor = null;
		try {
			cursor = ctx.getContentResolver().query(
					ysdwProvider.DOWNLOAD_URI, columns, selection, selectionArgs, null);
			while (cursor != null && cursor.moveToNext()) {
				
				TitleInfo info = getTitledata(cursor);
				
				lstString.add(info);
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		
		return lstString;
	}
	// 获取已完成的任务
	public synchronized List<TitleInfo> getfinish(Activity ctx) {
		String[] columns = ysdwProvider.DOWNLOADCOLUMN;

		// Only isfinish 1 counts as finished here. Other states, such as 4 or 5, are not returned.
		String selection = "isfinish = 1 ";

		String[] selectionArgs = null;
		List<TitleInfo> lstString = new ArrayList<TitleInfo>();
		Cursor cursor = null;
		try {
			cursor = ctx.getContentResolver().query(
					ysdwProvider.DOWNLOAD_URI, columns, selection, selectionArgs, null);
			while (cursor != null && cursor.moveToNext()) {
				
				TitleInfo info = getTitledata(cursor);
				lstString.add(info);
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return lstString;
	}
	
	public synchronized  List<TitleInfo> getLastPlay(Activity ctx) {
		
		List<TitleInfo> lstRes = new ArrayList<TitleInfo>();
		
		String[] columns = ysdwProvider.DOWNLOADCOLUMN;
		String selection = "lastplaytime != ?";
		
		List<String> lstString = new ArrayList<String>();
		Cursor cursor = null;
		try {
			String[] selectionArgs = {"0"};
			cursor = ctx.getContentResolver().query(
					ysdwProvider.DOWNLOAD_URI, columns, selection,
					selectionArgs, "lastplaytime desc LIMIT 20");
			while (cursor != null && cursor.moveToNext()) {
				String strtitle = cursor.getString(cursor
						.getColumnIndex("title"));
				TitleInfo info = getTitledata(cursor);
				lstRes.add(info);
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}

		return lstRes;
	}

	public synchronized int getMaxFavLevel(Activity ctx) {
		// Returns 1 when no row has a favlevel above 10 or when the query fails. Otherwise it
		// returns the highest favlevel, which is always greater than 10.
		int nRet = 1;
		
		String[] columns = { "favlevel" };
		String selection = "favlevel > 10 ";
				
		List<String> lstString = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = ctx.getContentResolver().query(
					ysdwProvider.DOWNLOAD_URI, columns, selection, null, "favlevel desc LIMIT 1");
			while (cursor != null && cursor.moveToNext()) {
				nRet = cursor.getInt(cursor
						.getColumnIndex("favlevel"));
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}

		return nRet;
	}
	
	
	public synchronized  List<TitleInfo> getFavList(Activity ctx, boolean onlyMp3) {
		String[] columns = ysdwProvider.DOWNLOADCOLUMN;
		// A favlevel above 10 marks a favourite. When onlyMp3 is true, rows with isfinish 4 or 5
		// are also excluded.
		String selection = "favlevel > 10 ";
		
		if(onlyMp3)
		{
			selection += " AND isfinish !=4 ";
			selection += " AND isfinish !=5 ";
		}
		
		String[] selectionArgs = null;
		List<TitleInfo> lstString = new ArrayList<TitleInfo>();
		Cursor cursor = null;
		try {
			cursor = ctx.getContentResolver().query(
					ysdwProvider.DOWNLOAD_URI, columns, selection, selectionArgs, null);
			while (cursor != null && cursor.moveToNext()) {
				
				TitleInfo info = getTitledata(cursor);
				
				lstString.add(info);
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		
		return lstString;
	}
	
	
	
	public synchronized  List<String> getTitleOfCity(Activity ctx,
			String strPronvince, String strCity) {

		String selection = "province = ?) AND (city =?";
		String[] selectionArgs = new String[] { strPronvince, strCity };
		String[] columns = new String[] { "title" };
		List<String> lstString = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = ctx.getContentResolver().query(
					ysdwProvider.DOWNLOAD_URI, columns, selection, selectionArgs, null);
			// There is no null check here. A null cursor throws, the exception is swallowed by the
			// catch below, and the method returns an empty list.
			while (cursor.moveToNext()) {
				String strtitle = cursor.getString(cursor
						.getColumnIndex("title"));
				lstString.add(strtitle);
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}

		return lstString;
	}
	
	
	/**
	 * Reads the row the cursor is on now and does not move the cursor. The cursor must include
	 * every column named below, as ysdwProvider.DOWNLOADCOLUMN is passed by the callers. Sizes and
	 * times other than updatetime are read as int.
	 */
	public synchronized  TitleInfo getTitledata(Cursor cursor)
	{
		TitleInfo info = new TitleInfo();
		info.mStrType = cursor.getString(cursor
				.getColumnIndex("citytype"));
		info.mStrCity = cursor.getString(cursor
				.getColumnIndex("city"));
		info.mStrProvince = cursor.getString(cursor
				.getColumnIndex("province"));
		info.mStrTitle = cursor.getString(cursor
				.getColumnIndex("title"));
		info.mStrUrl = cursor.getString(cursor
				.getColumnIndex("url"));
		info.mPlayMode = cursor.getInt(cursor
				.getColumnIndex("playokmode"));
		info.mnTotalSize = cursor.getInt(cursor
				.getColumnIndex("totalsize"));
		info.mnFinishSize = cursor.getInt(cursor
				.getColumnIndex("finishsize"));
		info.mStrLocalUrl = cursor.getString(cursor
				.getColumnIndex("localuri"));
		
		info.mnFavLevel = cursor
				.getInt(cursor.getColumnIndex("favlevel"));
		info.mnLevel = cursor.getInt(cursor
				.getColumnIndex("level"));
		
		info.mnLastAudioTime= cursor.getInt(cursor
				.getColumnIndex("lastaudiotime"));
		
		info.mnLastPlayTime = cursor.getInt(cursor
				.getColumnIndex("lastplaytime"));
		
		info.mnAcceptRanges =  cursor.getInt(cursor
				.getColumnIndex("isacceptranges"));
		
		info.mnConnectError =  cursor.getInt(cursor
				.getColumnIndex("isconnecterror"));
		info.mStrType = cursor.getString(cursor
				.getColumnIndex("citytype"));
		
		info.mnIsFinish = cursor.getInt(cursor
				.getColumnIndex("isfinish"));
		
		info.mnUpdataTime = cursor.getLong(cursor
				.getColumnIndex("updatetime"));
		
		// Marks the TitleInfo as loaded from this table, as opposed to one built elsewhere.
		info.mbIsDownLoadDB = true;
		return info;
	}
	
	// 按省、城市和标题获取任务信息
	public synchronized TitleInfo getTitleInfo(Activity ctx, String province,
			 String city, String title) {
		if(ctx ==  null)
		{
			ctx = mainActivity.s_MainActivity;
		}
		
		if(ctx ==  null)
		{
			return null;
		}
		
		// All three keys are required because together they identify the row, the same way
		// UpdateOrInsert matches rows.
		if (province == null || city == null || title == null) {
			return null;
		}
		String[] columns = ysdwProvider.DOWNLOADCOLUMN;
		String selection = "province =?) AND (city =?) AND (title =? ";
		
		String[] selectionArgs = new String[] { province, city, title };
		List<String> lstString = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = ctx.getContentResolver().query(
					ysdwProvider.DOWNLOAD_URI, columns, selection,
					selectionArgs, null);
			if (cursor != null && cursor.moveToNext()) {
				
				// The finally block still closes the cursor after this return, which is safe
				// because getTitledata has already copied every value out of the row.
				return getTitledata(cursor);
			}
		} catch (Exception e) {
			
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		
		return null;
	}
	
	
	public String getUri(Activity ctx, String province, String city,
			String title) {
		String []column = { "url"};
		String whereName = "citytype != ?) AND (province =?) AND (city =?) AND (title =? ";
		// Rows whose citytype is "3" are skipped. The method returns the first matching url, or
		// null when there is none or the query fails.
		String[] whereNum = new String[] {"3", province, city, title };
		List<String> lstString = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = ctx.getContentResolver().query(
					ysdwProvider.DOWNLOAD_URI, column, whereName,
					whereNum, null);
			if (cursor != null && cursor.moveToNext()) {
				return cursor
						.getString(cursor.getColumnIndex("url"));
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return null;
	}

	/**
	 * Creates the object on the first call and returns that same object afterwards, so the city
	 * cache and the folder-creation flag are shared by everyone who uses Instance().
	 */
	public static DownloadData Instance()
	{
		if(_instance == null)
		{
			_instance = new DownloadData();
		}
		
		return _instance;
	}
}
