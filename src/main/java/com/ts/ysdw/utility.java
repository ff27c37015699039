/*
 * Shared helper object for the app: preference reads and writes that fall back to a stored
 * activity, background loaders that fetch camera-list XML and city data behind a progress dialog,
 * parsing of a server config XML, update and plugin prompts, and camera playback through an
 * external player. readConfigXML fills mRtspList and mConfigure, which LoadXml and checkUpdate
 * then read. The loaders do their work inside RunThread runnables and push progress to the UI with
 * ReflashProgress. Each loader finishes by calling its LoadCallBack, or else sends message 1 or 2
 * to mainActivity.mMainHandler. DEBUG_MODE is set once from flag files; it both enables Log output
 * and lifts the one-hour reload limit.
 */
package com.ts.ysdw;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.base.GetVideoAddrThread;
import com.base.GetVideoAddrFromXmlThread;
import com.ts.cjjz.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * One instance is reached through Instance(); its fields carry loader state from a start call to
 * its worker.
 */
public class utility {
	// 是否显示超时对话框
	public static boolean sbIsShowTimeOut = false;
	/**
	 * Created on the first Instance() call and returned on every later call.
	 */
	static utility _instanceUtility = null;
	/**
	 * Static, unlike the HTTP dialog flag; while true, the LoadXml worker updates the bar and
	 * dismisses its dialog, and only LoadXml sets it in this class.
	 */
	static boolean m_bIsLoadXmlDlgOn = false;

	//版本号......
	public static double VERSION = 1.08;

	/**
	 * Private, so Instance() is how the object is obtained.
	 */
	private utility() {

	}

	/**
	 * Creates the instance on first call; later calls return that same object.
	 */
	public static utility Instance() {
		if (_instanceUtility == null) {
			_instanceUtility = new utility();
		}

		return _instanceUtility;
	}

	/**
	 * Stores the fallback context that every preference helper uses when it is passed a null
	 * Context.
	 */
	void setActivity(Activity ctx) {
		mActivity = ctx;
	}

	/**
	 * Null until setActivity runs; with both contexts null the helpers save nothing and the
	 * getters return their default.
	 */
	Activity mActivity = null;
	/**
	 * Set by checkUpdate before showUpdata1 runs; showUpdata1 attaches its listener to it, so it
	 * must be non-null there.
	 */
	DownloadThread mLibDownloader = null;
	/**
	 * A non-null value blocks a new LoadXml run; the worker clears it after calling OnFinish.
	 */
	LoadCallBack mLoadXmlCallBack = null;
	/**
	 * Callback for the running LoadHttp worker; when null, the worker sends message 2 instead.
	 */
	LoadCallBack mLoadHttpCallBack = null;
	/**
	 * Current LoadHttp worker, kept so OnDestroy can interrupt it; the worker resets it to null
	 * when done.
	 */
	RunThread mUpdateHttp = null;
	/**
	 * While true, the LoadHttp worker updates the bar and dismisses the dialog; the ok button and
	 * cancel reset it, so the worker leaves a closed dialog alone.
	 */
	boolean m_bIsLoadHttpDlgOn = false;

	/**
	 * Holds defaults until readConfigXML overrides some of them from the server file.
	 */
	Configure mConfigure = new Configure();
	/**
	 * Server XML files still to fetch; readConfigXML rebuilds the list and LoadXml consumes it.
	 */
	List<RtspInfo> mRtspList = new ArrayList<RtspInfo>();
	LoadCallBack mLoadCityCallBack = null;
	boolean m_bIsLoadCityDlgOn = false;

	/**
	 * Writes a float to the default shared preferences; commit writes it before returning.
	 */
	public void SaveDoublePreference(Context ctx, String key, Float value) {
		if (ctx == null)
			ctx = mActivity;

		if (ctx != null) {
			SharedPreferences.Editor editor = PreferenceManager
					.getDefaultSharedPreferences(ctx).edit();
			editor.putFloat(key, value);
			editor.commit();
		}
	}
	
	/**
	 * Returns the stored float for key, or val when the key is absent or no context is available.
	 */
	public Float getDoublePreferencesValue(Context ctx, String key, Float val) {
		Float doubleValue = val;

		if (ctx == null)
			ctx = mActivity;

		if (ctx != null) {
			SharedPreferences p = PreferenceManager
					.getDefaultSharedPreferences(ctx);
			doubleValue = p.getFloat(key, val);
		}
		return doubleValue;
	}
	
	/**
	 * Writes a string; this is how readConfigXML keeps URLs and messages for later prompts.
	 */
	public void SaveStringPreference(Context ctx, String key, String value) {
		if (ctx == null)
			ctx = mActivity;

		if (ctx != null) {
			SharedPreferences.Editor editor = PreferenceManager
					.getDefaultSharedPreferences(ctx).edit();
			editor.putString(key, value);
			editor.commit();
		}
	}

	/**
	 * With no context at all, the caller's default comes back unchanged; passing null as the
	 * default lets a caller detect a missing key, as forceUpdata does.
	 */
	public String getPreferencesValue(Context ctx, String key, String val) {
		String Stringvalue = val;
		if (ctx == null)
			ctx = mActivity;

		if (ctx != null) {
			SharedPreferences p = PreferenceManager
					.getDefaultSharedPreferences(ctx);
			Stringvalue = p.getString(key, val);
		}
		return Stringvalue;
	}

	/**
	 * Writes an int; LoadHttp and LoadXml keep their last-run times here as seconds since the
	 * epoch.
	 */
	public void SaveIntPreference(Context ctx, String key, int value) {
		if (ctx == null)
			ctx = mActivity;

		if (ctx != null) {
			SharedPreferences.Editor editor = PreferenceManager
					.getDefaultSharedPreferences(ctx).edit();
			editor.putInt(key, value);
			editor.commit();
		}
	}

	/**
	 * Returns the stored boolean, or val when absent or without a context.
	 */
	public boolean getBoolPreferencesValue(Context ctx, String key, Boolean val) {
		boolean booleanvalue = val;
		if (ctx == null)
			ctx = mActivity;

		if (ctx != null) {
			SharedPreferences p = PreferenceManager
					.getDefaultSharedPreferences(ctx);
			booleanvalue = p.getBoolean(key, val);
		}
		return booleanvalue;
	}

	/**
	 * Writes a boolean; readConfigXML uses it for the flags it reads as ending in 1.
	 */
	public void SaveBoolPreference(Context ctx, String key, Boolean value) {
		if (ctx == null)
			ctx = mActivity;

		if (ctx != null) {
			SharedPreferences.Editor editor = PreferenceManager
					.getDefaultSharedPreferences(ctx).edit();
			editor.putBoolean(key, value);
			editor.commit();
		}
	}
	
	/**
	 * Returns the stored int, or val when the key is absent or no context is available.
	 */
	public int getIntPreferencesValue(Context ctx, String key, int val) {
		int intValue = val;

		if (ctx == null)
			ctx = mActivity;
		if (ctx != null) {
			SharedPreferences p = PreferenceManager
					.getDefaultSharedPreferences(ctx);
			intValue = p.getInt(key, val);
		}
		return intValue;
	}

	/**
	 * Posts the change to the bar's own view queue, so worker threads may call this and the bar is
	 * changed on the UI thread.
	 */
	void ReflashProgress(final ProgressBar bar, final int nProgress) {
		bar.post(new Runnable() {
			@Override
			public void run() {
				bar.setProgress(nProgress);
			}
		});
	}
	
	/**
	 * Interrupts the LoadHttp worker if one is still recorded and returns 0; whether the work
	 * stops depends on the running code reacting to the interrupt.
	 */
	public int OnDestroy()
	{
		// 首先完结http更新线程
		if (mUpdateHttp != null) {
			if(!mUpdateHttp.isInterrupted())
			{
				mUpdateHttp.interrupt();
			}
		}
		return 0;
	}
	
	// 启动后台更新线程
	public int LoadHttp(final Activity activity, LoadCallBack CallBack) {
		// Returns 1 when a refresh was started and 0 when the last one began less than an hour
		// ago.
		int res = 0;

		// Times are seconds; the absolute difference also allows a reload after the clock moves
		// back an hour or more. Example: last 10000 and now 13600 gives 3600, so it loads, while
		// now 13599 does not. A debug flag file skips the wait.
		int nLast = Instance().getIntPreferencesValue(activity, "lastLoadHttp", 0);
		int curTime = (int) (System.currentTimeMillis() / 1000);
		// 距离上次加载大于一个小时才去加载一下
		if (Math.abs(curTime - nLast) >= 3600 || DEBUG_MODE < Log.INFO) {
			// Saved before the work starts, so a failing run still waits an hour before the next
			// attempt.
			Instance().SaveIntPreference(activity, "lastLoadHttp", curTime);

			mLoadHttpCallBack = CallBack;
			LayoutInflater factory = activity.getLayoutInflater();
			ViewGroup view = (ViewGroup) factory.inflate(R.layout.update, null);
			final ProgressBar progressBar = (ProgressBar) view
					.findViewById(R.id.ProgressBar01);
			final TextView statusText = (TextView) view
					.findViewById(R.id.TextView01);
			// The shared update layout's checkbox is not used by this dialog.
			CheckBox chk = (CheckBox) view.findViewById(R.id.CheckBox01);
			chk.setVisibility(View.GONE);
			progressBar.setMax(100);
			m_bIsLoadHttpDlgOn = true;
			// The user can close this dialog at any time; closing only clears the flag and does
			// not stop the worker.
			final AlertDialog dlg = new Builder(activity)
					.setTitle("正在更新...")
					.setView(view)
					.setPositiveButton("ok",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							m_bIsLoadHttpDlgOn = false;
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
									m_bIsLoadHttpDlgOn = false;
								}
							}).show();

			mUpdateHttp = new RunThread(new Runnable() {
				public void run() {
					// Init and then InitCity run in order inside this runnable, away from the
					// dialog's code.
					cellcomHuNan.Instance().Init(activity);

					// 读取城市列表
					cellcomHuNan.Instance().InitCity(activity, false, null);

					// The bar jumps to 60 and then 100 once city reading returns; no finer
					// progress is reported.
					if (m_bIsLoadHttpDlgOn)
						ReflashProgress(progressBar, 60);

					if (m_bIsLoadHttpDlgOn)
						ReflashProgress(progressBar, 100);

					if (m_bIsLoadHttpDlgOn)
						dlg.dismiss();

					// A caller's callback takes priority and is cleared after use, so it fires
					// once; with none, message 2 tells the main handler the HTTP refresh ended.
					if (mLoadHttpCallBack != null) {
						mLoadHttpCallBack.OnFinish();
						mLoadHttpCallBack = null;
					} else {
						mainActivity.mMainHandler
								.sendEmptyMessage(2);
					}
					// Cleared so OnDestroy does not interrupt a finished thread.
					mUpdateHttp = null;
				}
			});
			mUpdateHttp.start();
			
			res = 1;
		}

		return res;
	}

	/**
	 * Called from within a loader's runnable once its work is done; this class ignores the return
	 * value.
	 */
	interface LoadCallBack {
		int OnFinish();
	}

	public int LoadXml(final Activity activity, LoadCallBack CallBack) {
		int res = 0;

		// Starts only when no callback is pending and there is something to load: local assets, or
		// at least one server file left by readConfigXML.
		if (mLoadXmlCallBack == null
				&& (mConfigure.mloadFromLocal || mRtspList.size() > 0)) {
			int nLast = Instance().getIntPreferencesValue(activity,
					"lastReadTime", 0);
			int curTime = (int) (System.currentTimeMillis() / 1000);
			// 距离上次加载大于一个小时才去加载一下
			if (curTime - nLast >= 3600 || (curTime - nLast) <= -3600 || DEBUG_MODE < Log.INFO) {
				mLoadXmlCallBack = CallBack;
				LayoutInflater factory = activity.getLayoutInflater();
				ViewGroup view = (ViewGroup) factory
						.inflate(R.layout.update, null);
				final ProgressBar progressBar = (ProgressBar) view
						.findViewById(R.id.ProgressBar01);
				final TextView statusText = (TextView) view
						.findViewById(R.id.TextView01);

				// 没有停机更新的功能
				CheckBox chk = (CheckBox) view.findViewById(R.id.CheckBox01);
				chk.setVisibility(View.GONE);
				progressBar.setMax(100);

				// Not cancelable, so the user waits for the worker to dismiss it.
				final AlertDialog dlg = new Builder(activity)
						.setTitle("正在初始化...").setView(view)
						.setCancelable(false).show();
				m_bIsLoadXmlDlgOn = true;
				new RunThread(new Runnable() {
					public void run() {
						int curTime = (int) (System.currentTimeMillis() / 1000);
						Instance().SaveIntPreference(activity, "lastReadTime",
								curTime);

						AssetManager am = activity.getAssets();

						try {
							String strBaseUrl = mainActivity.s_strServer + "/xml/";
							// Local mode reads the assets rtsp.xml, rtsp2.xml and so on, for i
							// from 1 to mRscount minus 1. With mRscount 5 it reads four files and
							// sets the bar to 20, 40, 60 and 80.
							if (mConfigure.mloadFromLocal) {
								for (int i = 1; i < mConfigure.mRscount; i++) {
									String strFile = i == 1 ? "rtsp.xml" : "rtsp" + i + ".xml";
									// A missing asset makes open throw IOException, which ends the
									// loop and takes the catch path.
									InputStream is = am.open(strFile);
									RtspData.Instance().readXML(activity, is,
											strFile, false, null, true);

									if (m_bIsLoadXmlDlgOn)
										ReflashProgress(progressBar, (i * 100)
												/ mConfigure.mRscount);

								}
							} else {
								// Server mode fetches each listed file from the server's xml
								// folder and parses it with its version. Entries without a name or
								// version are skipped but still advance the bar; with 4 files the
								// bar shows 0, 25, 50 and 75 before the final 100.
								for (int i = 0; i < mRtspList.size(); i++) {
									RtspInfo info = mRtspList.get(i);
									if (info != null && info.mStrUrl != null
											&& info.mVersion != null) {
										String strFile = info.mStrUrl;
										Log("", "test: LoadXml para:" + strFile);
										String strUrl = strBaseUrl + strFile;
										String httpres = httputility.Instance()
												.getHttpRes(strUrl, true);
										// A null response means that fetch failed; the file is
										// skipped and the loop goes on.
										if (httpres != null) {
											ByteArrayInputStream is = new ByteArrayInputStream(
													httpres.getBytes());
											RtspData.Instance().readXML(
													activity, is, strFile,
													true, info.mVersion, true);
										}
									}

									if (m_bIsLoadXmlDlgOn
											&& mRtspList.size() > 0)
										ReflashProgress(progressBar, (i * 100)
												/ mRtspList.size());
								}
							}
							if (m_bIsLoadXmlDlgOn)
								ReflashProgress(progressBar, 100);

							if (m_bIsLoadXmlDlgOn)
								dlg.dismiss();

							// The success path and the IOException path end the same way: the
							// callback if one is set, else message 1 to the main handler.
							if (mLoadXmlCallBack != null) {
								mLoadXmlCallBack.OnFinish();
								mLoadXmlCallBack = null;
							} else {
								mainActivity.mMainHandler
										.sendEmptyMessage(1);
							}
						} catch (IOException e) {
							e.printStackTrace();
							if (m_bIsLoadXmlDlgOn)
								dlg.dismiss();

							if (mLoadXmlCallBack != null) {
								mLoadXmlCallBack.OnFinish();
								mLoadXmlCallBack = null;
							} else {
								mainActivity.mMainHandler
										.sendEmptyMessage(1);
							}
						}
					}// end run
				}).start();
				
				// Returns 1 when a load was started, 0 otherwise.
				res = 1;
			}
		}

		return res;
	}

	/**
	 * Shows a dialog that mirrors mLibDownloader's progress; checkUpdate creates the downloader
	 * and calls this before starting it, so no early report is missed.
	 */
	public void showUpdata1(Activity activity) {
		LayoutInflater factory = activity.getLayoutInflater();
		ViewGroup view = (ViewGroup) factory.inflate(R.layout.update, null);
		final ProgressBar progressBar = (ProgressBar) view
				.findViewById(R.id.ProgressBar01);
		final TextView textView = (TextView) view
				.findViewById(R.id.TextView01);

		// 停机更新功能 状态显示
		CheckBox chk = (CheckBox) view.findViewById(R.id.CheckBox01);
		chk.setVisibility(View.GONE);
		progressBar.setMax(100);

		// The download thread reports through this listener, so the view changes are posted to the
		// UI thread.
		mLibDownloader.setOnProgress(new DownloadThread.OnProgress() {
			@Override
			public void OnFinish(final int total, final int finish) {
				if (total <= 0 && finish > 0) // no size to divide by; a failure still shows below
					return;
				progressBar.post(new Runnable() {
					@Override
					public void run() {
						// A finished count of 0 or -1 is shown as a connection error instead of a
						// percentage.
						if (finish == -1 || finish == 0) {
							textView.setText("connect to server error! "
									+ "check you network please.");
							return;
						}
						// Example: 50 of 200 gives 25 percent and the text 50/200.
						progressBar.setProgress(finish * 100 / total);
						textView.setText(finish + "/" + total);
					}
				});
			}
		});

		new Builder(activity)
				.setTitle("正在加载摄像头...")
				.setView(view)
				.setPositiveButton("ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Closing the dialog detaches the listener so later reports do not
								// touch its views; nothing here stops the download.
								mLibDownloader.setOnProgress(null);
							}
						})
				.setOnCancelListener(
						new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								mLibDownloader.setOnProgress(null);
							}
						}).show();
	}

	/**
	 * Android priorities: INFO is 4 and DEBUG is 3. At the default INFO, Log prints nothing and
	 * the hourly limits apply; 0 turns on logging and loads on every call.
	 */
	public static int DEBUG_MODE = Log.INFO;

	// 存在调试标记文件时打开调试日志
	static {
		// The three locations are checked in order; the first one that exists sets debug mode, and
		// if none exists INFO stays.
		File fdebug = new File("/sdcard/spjt/debug");
		if (fdebug != null && fdebug.exists()) {
			DEBUG_MODE = 0;
		} else {
			fdebug = new File("/mnt/sdcard/spjt/debug");
			if (fdebug != null && fdebug.exists()) {
				DEBUG_MODE = 0;
			} else {
				fdebug = new File("/data/data/spjt/debug");
				if (fdebug != null && fdebug.exists()) {
					DEBUG_MODE = 0;
				}
			}
		}
	}

	/**
	 * One server file to load: its name and version string from a load element, both passed on to
	 * readXML.
	 */
	class RtspInfo {
		String mStrUrl;
		String mVersion;
	}

	/**
	 * Of these fields, readConfigXML sets only mRscount, mFreeDay, mshowYoumi, mLastPkgversion and
	 * mVinvalid.
	 */
	class Configure {
		/**
		 * One more than the number of local asset files, since LoadXml's local loop stops before
		 * this value.
		 */
		int mRscount = 5;
		int mFreeDay = 1;
		boolean mshowYoumi = true;

		boolean mshowBaidu = true;

		/**
		 * When true, LoadXml reads bundled assets instead of the server list; nothing in this
		 * class sets it.
		 */
		boolean mloadFromLocal = false;

		boolean mshowQQ = false;

		/**
		 * Compared with VERSION in checkUpdate; a larger value offers the package download.
		 */
		double mLastPkgversion = 1;

		String mStrPkgurl = "";

		/**
		 * Versions below this are forced to update; the default 0.9 is below VERSION 1.08, so
		 * nothing is forced until the server sends a higher value.
		 */
		double mVinvalid = 0.9;
	}

	/**
	 * Writes four of the config values under keys prefixed config:.
	 */
	void SaveConfig(Activity ctx) {
		SaveIntPreference(ctx, "config:mRscount", mConfigure.mRscount);
		SaveIntPreference(ctx, "config:mFreeDay", mConfigure.mFreeDay);
		SaveStringPreference(ctx, "config:mStrPkgurl", mConfigure.mStrPkgurl);
		SaveBoolPreference(ctx, "config:mshowYoumi", mConfigure.mshowYoumi);
	}

	/**
	 * Fetches the server file named after mainActivity.sVersion and applies it. Returns 0 once the
	 * whole document is handled, and -1 when nothing was received or any step threw, because the
	 * catch leaves res at -1; preferences written before a failure stay written.
	 */
	public int readConfigXML(Activity ctx) {
		DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
		int res = -1;
		try {
			String strBaseUrl = mainActivity.s_strServer + "/xml/";
			String strFile = mainActivity.sVersion + ".xml";
			String strUrl = strBaseUrl + strFile;
			String httpres = httputility.Instance().getHttpRes(strUrl, true);
			if (httpres != null) {
				DocumentBuilder dombuilder = domfac.newDocumentBuilder();

				ByteArrayInputStream is = new ByteArrayInputStream(
						httpres.getBytes());
				Document doc = dombuilder.parse(is);
				// Cleared only after a successful parse, so a failed fetch or parse keeps the
				// previous list.
				mRtspList.clear();
				Element root = doc.getDocumentElement();
				NodeList rtsps = root.getElementsByTagName("load");
				for (int j = 0; j < rtsps.getLength(); j++) {
					RtspInfo info = new RtspInfo();
					Element rtsp = (Element) rtsps.item(j);
					info.mStrUrl = rtsp.getAttribute("name");
					info.mVersion = rtsp.getAttribute("version");
					boolean neeadElement = true;
					// A file is skipped when its stored "<name> version" preference ends with the
					// offered version. Example: stored 3 and offered 3 skips it, while offered 4
					// queues it.
					String pre = getPreferencesValue(ctx, info.mStrUrl
							+ " version", "");

					if (pre.endsWith(info.mVersion)) {
						neeadElement = false;
					}

					if (neeadElement) {
						mRtspList.add(info);
						Log("", "test: ReadConfig rtsp:" + info.mStrUrl);
					}
				}

				// Each para element carries a name and a value; the first matching branch applies
				// and unknown names are ignored. A value that is not a number where one is parsed
				// ends the whole read through the catch.
				NodeList paras = root.getElementsByTagName("para");
				for (int j = 0; j < paras.getLength(); j++) {
					RtspInfo info = new RtspInfo();
					Element rtsp = (Element) paras.item(j);
					String strName = rtsp.getAttribute("name");
					String strValue = rtsp.getAttribute("value");
					Log("", "test: ReadConfig para:" + strName + " "
							+ strValue);

					if (strName.equals("rscount")) {
						mConfigure.mRscount = Integer.parseInt(strValue);
					} else if (strName.equals("freeday")) {
						mConfigure.mFreeDay = Integer.parseInt(strValue);
						SaveIntPreference(ctx, "freeday", mConfigure.mFreeDay);
					} else if (strName.equals("youmi")) {
						// Flags here and below use endsWith("1"), so "1" and "11" both count as
						// on.
						mConfigure.mshowYoumi = strValue.endsWith("1");
						SaveIntPreference(ctx, "showyoumimod",
								Integer.parseInt(strValue));
					} else if (mainActivity.sbIsHimarket
							&& strName.equals("baidu")) {
						// Only one of the three rate names in this group applies, chosen by
						// sbIsHimarket and sbIsNormal; each of them writes the same two preference
						// keys.
						SaveIntPreference(ctx, "showddrate",
								Integer.parseInt(strValue));
						SaveBoolPreference(ctx, "showbaidu",
								strValue.endsWith("1"));

					} else if (mainActivity.sbIsNormal
							&& strName.equals("nbaidu")) {
						SaveIntPreference(ctx, "showddrate",
								Integer.parseInt(strValue));
						SaveBoolPreference(ctx, "showbaidu",
								strValue.endsWith("1"));
					} else if (!mainActivity.sbIsHimarket
							&& !mainActivity.sbIsNormal
							&& strName.equals("gbaidu")) {
						SaveIntPreference(ctx, "showddrate",
								Integer.parseInt(strValue));
						SaveBoolPreference(ctx, "showbaidu",
								strValue.endsWith("1"));
					} else if (strName.equals("maxadinter")) {
						SaveIntPreference(ctx, "maxadinter",
								Integer.parseInt(strValue));
					} else if (strName.equals("tengxun")) {
						SaveIntPreference(ctx, "showqqtimes",
								Integer.parseInt(strValue));
					} else if (strName.equals("domoonly")) {
						SaveIntPreference(ctx, "domoonly",
								Integer.parseInt(strValue));
						// RtspData is re-initialised as soon as domoonly is saved.
						RtspData.Instance().init(ctx);
					} else if (strName.equals("freecon")) {
						SaveIntPreference(ctx, "freecon",
								Integer.parseInt(strValue));
					} else if (mainActivity.sbIsHimarket
							&& strName.equals("freeopen")) {
						SaveIntPreference(ctx, "freeopen",
								Integer.parseInt(strValue));
					} else if (!mainActivity.sbIsHimarket
							&& strName.equals("gfreeopen")) {
						SaveIntPreference(ctx, "gfreeopen",
								Integer.parseInt(strValue));
					} else if (strName.equals("pkgversion")) {
						mConfigure.mLastPkgversion = Double
								.parseDouble(strValue);
						SaveStringPreference(ctx, "lastpkgversion", strValue);
					} else if (strName.equals("pkgurl")) {
						// URL values come from the element's text, not its value attribute; an
						// element with no text stores an empty string.
						strValue = getElementValue(rtsp);

						SaveStringPreference(ctx, "pkgurl", strValue);
					} else if (strName.equals("hiurl")) {
						strValue = getElementValue(rtsp);

						SaveStringPreference(ctx, "hiurl", strValue);
					} else if (strName.equals("gfanurl")) {
						strValue = getElementValue(rtsp);

						SaveStringPreference(ctx, "gfanurl", strValue);
					}
					else if (strName.equals("vinvalid")) {
						mConfigure.mVinvalid = Double.parseDouble(strValue);
						SaveStringPreference(ctx, "vinvalid", strValue);
					}
					else if (strName.equals("appoffer")) {
						SaveBoolPreference(ctx, "hasappoffer",
								strValue.endsWith("1"));
					} else if (strName.equals("show1")) {
						SaveStringPreference(ctx, "showmessage1", strValue);
					} else if (strName.equals("show2")) {
						SaveStringPreference(ctx, "showmessage2", strValue);
					} else if (strName.equals("show3")) {
						SaveStringPreference(ctx, "showmessage3", strValue);
					} else if (strName.equals("reflashtime")) {
						SaveIntPreference(ctx, "reflashtime", Integer.parseInt(strValue));
					} else if (strName.equals("tplayerurl")) {
						// Unlike pkgurl, an element with no text leaves the stored tplayerurl
						// unchanged.
						if (rtsp.getFirstChild() != null) {
							strValue = rtsp.getFirstChild().getNodeValue();
							SaveStringPreference(ctx, "tplayerurl", strValue);
						}
					} else if (strName.contains("myapp")) {
						SaveStringPreference(ctx, strName, strValue);
						if (Instance().getIntPreferencesValue(ctx,
								"installtime", 0) == 0) {
							Instance().SaveIntPreference(ctx, "installtime",
									(int) (System.currentTimeMillis() / 1000));
						}
					}
				}
				res = 0;
			} else {
				res = -1;
			}
		} catch (Exception ex) {
		}

		return res;
	}

	/**
	 * Text of the element's first child, or an empty string when the element or that child is
	 * missing.
	 */
	String getElementValue(Element in) {
		String res = "";
		if (in != null && in.getFirstChild() != null) {
			res = in.getFirstChild().getNodeValue();
		}

		return res;
	}

	/**
	 * True when the running VERSION is below the server's vinvalid value.
	 */
	boolean IsNeedForceUpdate() {
		return VERSION < mConfigure.mVinvalid;
	}

	/**
	 * Prints at verbose level only when DEBUG_MODE is 3 or lower, which the debug flag file brings
	 * about.
	 */
	public static void Log(String tag, String msg) {
		if (DEBUG_MODE <= Log.DEBUG) {
			Log.v(tag, msg);
		}
	}

	/**
	 * Opens the package URL in a viewer; a stored pkgurl without http: falls back to the apk path
	 * on s_strServer.
	 */
	void forceUpdata(final Activity activity) {
		new Builder(activity).setTitle("版本过旧，请升级，谢谢")
				.setPositiveButton("ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String strUrl = getPreferencesValue(activity, "pkgurl",
								null);
						if (strUrl == null || !strUrl.contains("http:")) {
							strUrl = mainActivity.s_strServer
									+ "/apk/spjt.apk";
						}
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(strUrl));
						activity.startActivity(intent);
					}
				}).show();
	}

	/**
	 * Called on the UI thread once the config and the version list are read at start-up. A package
	 * newer than this version (pkgversion) that is not downloaded yet (its version in version.xml)
	 * is downloaded into the record folder, its progress shown by showUpdata1; a version below
	 * vinvalid is also told to update.
	 */
	void checkUpdate(final Activity activity) {
		// Empty when readConfigXML never stored pkgurl; the file name is the text after the last
		// slash, or the whole string when there is no slash.
		String strUrl = getPreferencesValue(activity, "pkgurl", "");
		final String strName = strUrl.substring(strUrl.lastIndexOf('/') + 1);
		// Downloads only when the server's package version is newer and config reports the file as
		// not yet fetched.
		if (VERSION < mConfigure.mLastPkgversion && config.Instance().NeedFileUpdata(activity, strName)) {
			mLibDownloader = new DownloadThread(activity, strUrl, config.getRecordPath(), strName) {
				@Override
				public void run() {
					// The version is recorded only on a 0 result, so a failed download is tried
					// again on a later check.
					if (DownloadLib(m_strUri, m_strPath, m_strFileName) == 0)
						config.Instance().SaveLoadFileVersion(activity, strName);
				}
			};
			// The listener is attached before start, so the thread's first report reaches the
			// dialog.
			showUpdata1(activity);
			mLibDownloader.start();
		}
		// Checked apart from the download, so both dialogs can appear together.
		if (IsNeedForceUpdate())
			forceUpdata(activity);
	}

	/**
	 * Offered when no activity handles the stream intent; uses the tplayerurl saved by
	 * readConfigXML when it holds http:, else a built-in address.
	 */
	void downloadTplayerapk(final Activity activity) {

		new Builder(activity)
				.setTitle("插件安装")
				.setMessage(
						"您还没安装tplayer插件，需要先下载并安装该插件才能观看摄像头视频。")
				.setPositiveButton("马上下载",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								String strUrl = getPreferencesValue(activity,
										"tplayerurl", null);
								Log("", "tplayerurl " + strUrl);
								if (strUrl == null
										|| !strUrl.contains("http:")) {
									strUrl = "http://wap.nj.gov.cn/njwap/TemobiPlayer_signed.apk";
								}
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(strUrl));
								activity.startActivity(intent);
							}
						}).setNegativeButton("以后再说", null).show();
	}

	/**
	 * Plays one camera stream in the external player through an ACTION_VIEW intent; with no player
	 * installed the player plugin is offered. The stream's rtsp address is its row's hdurl or
	 * ldurl, else its url. A url that is a web page has the address read from it first, off the UI
	 * thread: a page listing a city's cameras for a city of type 20, else a page linking the
	 * stream, else a reply holding it.
	 */
	public void PlayVideo(final Activity activity, String strProvince, String strCity,
			String strTitle, final String strUrl, final String strType) {
		final videodata video = new videodata();
		video.mStrProvince = strProvince;
		video.mStrCity = strCity;
		video.mStrTitle = strTitle;
		video.mStrUrl = strUrl;
		new Thread() {
			@Override
			public void run() {
				String strAddr = getRtsp(activity, video);
				// Only http URLs are read for an address; an rtsp URL has already been handled by
				// getRtsp.
				boolean bIsPage = strUrl != null && strUrl.startsWith("http");
				if (strAddr == null && bIsPage) {
					// The fetchers' run methods are called directly, so they work synchronously on
					// this thread and getRtsp can check the result right after.
					if ("20".equals(strType))
						Threadgpernet.Instance().InitVideo(activity, video.mStrProvince,
								video.mStrCity, strUrl, strUrl, false);
					else
						new GetVideoAddrThread(activity, strUrl, video).run();
					strAddr = getRtsp(activity, video);
				}
				// Second attempt, made only when the first step found nothing.
				if (strAddr == null && bIsPage) {
					new GetVideoAddrFromXmlThread(activity, strUrl, video).run();
					strAddr = getRtsp(activity, video);
				}
				final String strPlay = strAddr;
				// The intent starts on the UI thread; with no player installed,
				// ActivityNotFoundException leads to the plugin offer.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (strPlay == null) {
							mainActivity.ShowMessage("无法取得视频地址");
							return;
						}
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(strPlay));
						try {
							activity.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							downloadTplayerapk(activity);
						}
					}
				});
			}
		}.start();
	}

	/** The stream's rtsp address: its row's hdurl or ldurl, else its url; null when none is one. */
	String getRtsp(Activity activity, videodata video) {
		videodata row = RtspData.Instance().getVideoData(activity, video.mStrProvince,
				video.mStrCity, video.mStrTitle);
		// Order gives HD first, then LD, then the URL passed in; values that are not rtsp are
		// passed over.
		String[] addrs = row == null ? new String[] { video.mStrUrl }
				: new String[] { row.mStrHDUrl, row.mStrLDUrl, video.mStrUrl };
		for (String strAddr : addrs)
			if (strAddr != null && strAddr.startsWith("rtsp://"))
				return strAddr;
		return null;
	}

	public List<videodata> getCity(Activity ctx, String strPronvince,
			String strCity) {

		
		// Returns the title, type and URL of the city's entries whose type is 3 or 2.
		String[] projection = new String[] { "url", "title", "citytype" };
		// The parentheses balance only when the selection is placed inside a pair of parentheses;
		// that shape lets GROUP BY (title) follow the conditions, giving one row per title.
		String where = 	"0 = 0) AND (citytype = ? OR citytype = ?) AND (province = ?) AND (city =?)" +
				" GROUP BY  (title";
		List<videodata> lstString = new ArrayList();
		videodata info = new videodata();

		String[] selectionArgs = new String[] { "3", "2", strPronvince, strCity };
		// managedQuery ties the cursor to the activity's life cycle, so it is not closed here.
		Cursor managedCursor = ctx.managedQuery(
				ysdwProvider.CONTENT_URI, projection, where, selectionArgs,
				null);

		// An empty result gives an empty list.
		while (managedCursor.moveToNext()) {
			info = new videodata();
			info.mStrTitle = managedCursor.getString(managedCursor
					.getColumnIndex("title"));
			info.mStrVideoType = managedCursor.getString(managedCursor
					.getColumnIndex("citytype"));
			info.mStrUrl = managedCursor.getString(managedCursor
					.getColumnIndex("url"));
			lstString.add(info);
		}
		return lstString;
	}

	// 获得时间
	public static String getFormatTime(int timeMs) {
		// The value is used as whole seconds. Example: 3725 gives 1:02:05 and 125 gives 02:05;
		// hours are not wrapped, so 90000 gives 25:00:00.
		int totalSeconds = timeMs ;

		StringBuilder mFormatBuilder = new StringBuilder();
		Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours   = totalSeconds / 3600;

		mFormatBuilder.setLength(0);
		return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
						: mFormatter.format("%02d:%02d", minutes, seconds).toString();
	}
}
