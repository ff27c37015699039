/*
 * Picks at most one not-yet-installed app from up to ten preference entries and posts a
 * notification that opens its URL, or installs a matching APK found on the sdcard. Timing is kept
 * in int seconds in shared preferences: install time, last push overall, last push per package,
 * and a per-package push count. LoadMyApp filters the candidates, showAppRecommendation enforces
 * the waits and chooses one, FindAllAPKFile looks for a local copy, and showNotification posts it.
 * IsInstall marks installed packages with the value 10000 so later loads skip them without
 * querying the package manager.
 */
package com.talvizo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.ts.cjjz.R;
import com.ts.ysdw.config;
import com.ts.ysdw.utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyPush {
	/**
	 * All three limits are in seconds: 12 h = 43200 and 2 h = 7200.
	 */
	static int MAXNOTIFYTIMES = 10;
	static int MININTERVAL = 12 * 60 * 60;
	static int MINWAITTIME = 2 * 60 * 60;
	
	/**
	 * Fixed id, so each new notification replaces the previous one.
	 */
	int notification_id = 10011;
	
	static MyPush _instance = null;
	public static MyPush instance() {
		if (_instance == null) { _instance = new MyPush(); }
		return _instance;
	}
	
	void init(Context ctx) {
	
	}
	
	public void showNotification(int icon, String tickertext, String title, String content, String url, String localfile, Context ctx) {
		// With no target there is nothing to open, so nothing is shown.
		if (url == null && localfile == null) return;
		Log.v("", "showNotification " + tickertext);
		NotificationManager ns = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		ns.cancel(notification_id);
		Notification notification = new Notification(icon, tickertext, System.currentTimeMillis());
		Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
		// A non-empty local path wins over the URL and produces an install intent for the APK;
		// otherwise the URL is opened.
		if (localfile != null && localfile.length() > 0) {
			notificationIntent.setDataAndType(Uri.parse("file://" + localfile), "application/vnd.android.package-archive");
		} else { 
			notificationIntent.setData(Uri.parse(url));
		}
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pt = PendingIntent.getActivity(ctx, 0, notificationIntent, 0);
		notification = Notification.Builder.recoverBuilder(ctx, notification).setContentTitle(title).setContentText(content).setContentIntent(pt).build();
		ns.notify(notification_id, notification);
	}
	
	/**
	 * Returns true only when a notification was posted. The very first call only records the
	 * install time and returns false; after that, pushes need at least 2 h since install and more
	 * than 12 h since the last push.
	 */
	public boolean showAppRecommendation(Context ctx) {
		int nCurTime = (int)(System.currentTimeMillis() / 1000);

		int nstarttime = utility.Instance().getIntPreferencesValue(ctx, "installtime", 0);
		if (nstarttime == 0) {
			utility.Instance().SaveIntPreference(ctx, "installtime", (int)(System.currentTimeMillis() / 1000));
		}
		Log.v("", "showAppRecommendation 0" + Math.abs(nCurTime - nstarttime));
		
		if (Math.abs(nCurTime - nstarttime)  < MINWAITTIME || nstarttime == 0) return false ;
		Log.v("", "showAppRecommendation 1");
		int nLastPush = utility.Instance().getIntPreferencesValue(ctx, "lastpapp", 0);
		if (Math.abs(nCurTime - nLastPush) <= 5) return false;
		if (Math.abs(nCurTime - nLastPush) <= MININTERVAL) return false;
		
		List<MyApp> lstapp = LoadMyApp(ctx);
		MyApp apptopush = null;
		long lastPush = 0;
		// Keeps the candidate with the smallest last-push time; ties go to the later entry.
		// Example: values 500, 0, 0 pick the third app, because 0 is never greater than the
		// current 0.
		for (int i = 0; i < lstapp.size(); i++) {
			MyApp app = lstapp.get(i);
			app.mLastPush = Math.abs(app.mLastPush);
			Log.v("", "showAppRecommendation "+app.pkname+" " + app.mLastPush);
			if (app.mLastPush > lastPush && apptopush != null) continue;
			
			apptopush = app;
			lastPush = app.mLastPush;
			Log.v("", "showAppRecommendation 2" + app.pkname);
		}
		if (apptopush == null) return false;
		String localfile = null;
		List<MyFile> lstFiles = new ArrayList<MyFile>();
		File root = new File(config.getSdcardDir());
		// The scan stops at the first matching APK, so the list holds at most one entry.
		FindAllAPKFile(lstFiles, root, ctx, apptopush.pkname);
		for (int i =0; i < lstFiles.size(); i++) {
			MyFile myfile = lstFiles.get(i);
			if (myfile.packageName.contains(apptopush.pkname)) {
				localfile = myfile.strFilename;
				break;
			}
		}
		showNotification(R.drawable.myapp, apptopush.name, apptopush.name, apptopush.name, apptopush.url, localfile, ctx);
		// The overall and per-package push times and the per-package count are all updated here;
		// the count caps how often LoadMyApp returns this app.
		utility.Instance().SaveIntPreference(ctx, "lastpapp", (int)(System.currentTimeMillis() / 1000));
		utility.Instance().SaveIntPreference(ctx, apptopush.pkname, (int)(System.currentTimeMillis() / 1000));
		int nTime = utility.Instance().getIntPreferencesValue(ctx, "times:"+apptopush.pkname, 0);
		utility.Instance().SaveIntPreference(ctx, "times:"+apptopush.pkname, nTime+1);
		return true;
	}
	
	public static class MyApp {
		public String keyname = "";
		public String name = "";
		public String url = "";
		public String pkname = "";
		public String type = "";
		public long mLastPush = 0;
		public int notifytime = 3;
	}
	
	/**
	 * Reads keys myapp0 to myapp9, each holding "package::name::url::type". Entries with fewer
	 * than four parts are skipped.
	 */
	List<MyApp> LoadMyApp(Context ctx) {
		List<MyApp> lstApps = new ArrayList<MyApp>();
		
		for (int i = 0; i < 10; i++) {
			String value = utility.Instance().getPreferencesValue(ctx, "myapp"+i, null);
			if (value == null || value.length() <=0) continue;
			String []values = value.split("::");
			if (values.length < 4) continue;
			MyApp app = new MyApp();
			app.keyname = "myapp"+i;
			app.pkname = values[0];
			app.name = values[1];
			app.url = values[2];
			app.type = values[3];
			// The fourth field doubles as the push limit. A non-number parses to 0, so the limit
			// becomes 2; "5" gives 5.
			app.notifytime = Math.max(2, strtoInt(values[3]));
			app.mLastPush = utility.Instance().getIntPreferencesValue(ctx, app.pkname, 0);
			Log.v("", "LoadMyApp 1" + app.pkname);
			int nTime = utility.Instance().getIntPreferencesValue(ctx, "times:"+app.pkname, 0);
			// Skipped once pushed the limit number of times, if already marked installed, or if
			// installed now.
			if (nTime > MAXNOTIFYTIMES) continue;
			if (nTime >= app.notifytime) continue;
			// 10000 marks a package already found installed
			if (app.mLastPush == 10000) continue;
			if (IsInstall(ctx, null, app.pkname)) continue;
			lstApps.add(app);
		}
		
		return lstApps;
	}
	
	/**
	 * Returns 0 for any string that Integer.parseInt rejects.
	 */
	int strtoInt(String str) {
		int n = 0;
		try {
			 n = Integer.parseInt(str);
		} catch (Exception e) {
		}
		return n;
	}
	
	public static class MyFile {
		public String packageName = "";
		public String strFilename = "";
		public String versionName = "";
		public int versionCode = 0;
	}
	
	/**
	 * Depth-first search under file for readable .apk files whose archive package name contains
	 * pkname; a null pkname accepts any APK.
	 */
	public void FindAllAPKFile(List<MyFile> listFile, File file, Context ctx, String pkname) {
		if(file == null)  return ;
		if((file != null) && !file.canRead())  return ;
		if(file.isFile()){
			if(file != null){
				String name_s = file.getName();
				MyFile myFile = new MyFile();
				if (name_s != null && name_s.toLowerCase().endsWith(".apk")) {
					String apk_path = file.getAbsolutePath();
					boolean b = apk_path.toLowerCase().contains(pkname);
					PackageManager pm = ctx.getPackageManager();
					PackageInfo packageInfo = pm.getPackageArchiveInfo(apk_path, PackageManager.GET_ACTIVITIES);
					if (packageInfo != null) {
		                ApplicationInfo appInfo = packageInfo.applicationInfo;
		                myFile.packageName = packageInfo.packageName;
		                myFile.strFilename = file.getAbsolutePath();
		                myFile.versionName = packageInfo.versionName;
		                myFile.versionCode = packageInfo.versionCode;
		                if (pkname != null && myFile.packageName != null && myFile.packageName.contains(pkname)) {
		                	listFile.add(myFile);
		                } else if (pkname == null) {
		                	listFile.add(myFile);
		                }
		            }
				}
			}
		} else {
			File[] files = file.listFiles();
			if(files == null)  return ;
			if((files.length <= 0))  return ;
			for(File file_str:files){
				if(file_str == null)  continue;
				if((file_str != null) && !file_str.canRead())  continue;
				// Skips every directory whose absolute path contains a dot anywhere, including
				// ones that only have a dotted ancestor.
				if((file_str != null) && file_str.isDirectory() && file_str.getAbsolutePath().contains(".")) continue;
				FindAllAPKFile(listFile, file_str, ctx, pkname);
				// Once anything has been found, the remaining siblings at every level are left
				// unscanned.
				if (listFile.size() > 0) break;
			}
		}
	}
	
	/**
	 * Returns false when ctx is null. A match is any installed package name that the given name
	 * ends with.
	 */
	public boolean IsInstall(Context ctx,PackageManager pm,String packageName){
		boolean ret = false;
		if(ctx != null){
			if(pm == null){
				
				pm = ctx.getPackageManager();
			}
			if(pm != null){
				List<PackageInfo> pakageinfos = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
				for (PackageInfo pi : pakageinfos) {
					String pi_packageName = pi.packageName;
					int versionCode = pi.versionCode;
					if (packageName.endsWith(pi_packageName)) {
						// Storing 10000 under the package key is the installed marker that
						// LoadMyApp checks.
						utility.Instance().SaveIntPreference(ctx, packageName, 10000);
						ret = true;
						break;
					}
				}
			}
		}
		return ret;
	}
}
