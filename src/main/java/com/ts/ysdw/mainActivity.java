package com.ts.ysdw;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.HttpDownloader;
import com.base.OnFinishListener;
import com.melritix.ChapterReaderActivity;
import com.talvizo.YoumiAd;
import com.talvizo.dypush;
import com.ts.cjjz.R;
import com.ui.MenuDialog;
import com.ui.PlayListView;
import com.ui.SearchView;
import com.ui.TxtBookView;
import com.ui.TxtSearchView;
import com.ui.downloadView;
import com.ui.localAdView;
import com.ui.localsearchView;
import com.ui.lrnetbookView;
import com.ui.netbookView;
import com.ui.progressbase;
import com.weldavo.TTSEngine;

import java.io.File;

/**
 * The launcher: a row of tabs over the list views, each shown one at a time. It joins the
 * start-up loads, the download listener and the player for the views it holds.
 */
public class mainActivity extends Activity {
	/**
	 * Set in onCreate; other threads and classes use it to reach the live activity.
	 */
	public static mainActivity s_MainActivity = null;
	public static String s_strServer = "";
	/**
	 * Set in onDestroy so that late callbacks, such as the config load or a toast, do nothing.
	 */
	public static boolean s_bIsDestroy = false;
	// channel of this build; all false is the plain channel
	public static boolean sbIsHimarket = false;
	public static boolean sbIsNormal = false;
	public static boolean sbIsGfan = false;
	public static boolean sbIsAndroid = false;
	public static int sVersionCode = 1;
	public static String sVersion = "cjjz1";
	/**
	 * What 1 and 2 mean is set in onCreate: both reload the lists, and 1 also loads the city
	 * streams.
	 */
	public static Handler mMainHandler = null;

	static final String[] TAB_NAMES = { "有声", "搜索", "书架", "下载", "小说", "搜书", "视频", "听书" };
	/**
	 * TAB_NAMES and TAB_IDS are parallel: tab i has button text TAB_NAMES[i] and view TAB_IDS[i].
	 * mTabViews and the buttons follow the same index.
	 */
	static final int[] TAB_IDS = { R.id.tab_netbook, R.id.tab_search, R.id.tab_playlist,
			R.id.tab_download, R.id.tab_txtbook, R.id.tab_txtsearch, R.id.tab_localsearch,
			R.id.tab_lrnetbook };

	public MenuDialog mMenuDialog = null;
	public TitleInfo mPlayingInfo = null;
	View[] mTabViews = new View[TAB_IDS.length];
	/**
	 * Index into mTabViews of the shown tab. Back and PlayData both use it.
	 */
	int mnCurTab = 0;

	public OnFinishListener mOnCityLoaded = new OnFinishListener() {
		public void OnFinish(final videodata data) {
			// The progress dialog closes whether or not the load worked.
			progressbase.instance().cancelProgress(0);
			if (data != null) // the city's list is in: list its streams and play the one loaded
				runOnUiThread(new Runnable() {
					public void run() {
						doReflash();
						utility.Instance().PlayVideo(mainActivity.this, data.mStrProvince, data.mStrCity,
								data.mStrTitle, data.mStrUrl, data.mStrVideoType);
					}
				});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		s_MainActivity = this;
		s_bIsDestroy = false;
		// If this fails, the defaults stay: sVersionCode 1 and "cjjz1".
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			sVersionCode = info.versionCode;
			// For example, versionCode 12 gives "cjjz12".
			sVersion = "cjjz" + sVersionCode;
		} catch (Exception e) {
		}
		mMainHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1 || msg.what == 2)
					doReflash();
				if (msg.what == 1) // the stream lists are in: the city streams they name come next
					utility.Instance().LoadHttp(mainActivity.this, null);
			}
		};
		httputility.Instance().initPara();
		utility.Instance().setActivity(this);
		YoumiAd.instance().setContext(this, mMainHandler);
		progressbase.instance();
		mMenuDialog = new MenuDialog(this, R.layout.pop_context_menu_dialog);
		setContentView(R.layout.mainactivity);

		LinearLayout tabs = (LinearLayout) findViewById(R.id.tabs);
		for (int i = 0; i < TAB_IDS.length; i++) {
			mTabViews[i] = findViewById(TAB_IDS[i]);
			Button bt = new Button(this);
			bt.setText(TAB_NAMES[i]);
			bt.setSingleLine(true);
			bt.setMinWidth(0);
			bt.setMinimumWidth(0);
			bt.setPadding(0, 12, 0, 12);
			bt.setBackgroundResource(R.drawable.tab_bg);
			final int nTab = i;
			bt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showTab(nTab);
				}
			});
			// Width 0 with weight 1 gives each of the eight buttons an equal share of the row.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
			lp.setMargins(1, 0, 1, 0);
			tabs.addView(bt, lp);
		}
		// The loop above has already filled mTabViews and added the buttons, and showTab needs
		// both.
		showTab(0);
		View.OnClickListener control = new View.OnClickListener() {
			public void onClick(View v) {
				// Prev and next move within the list the item came from; only the toggle pauses or
				// resumes here.
				if (v.getId() != R.id.control_play_toggle) {
					playerServer.PlayNear(v.getId() == R.id.contraol_next); // PlayData shows the state
					return;
				}
				playerServer.PlayPause();
				ShowPlayState();
			}
		};
		for (int id : new int[] { R.id.control_prev, R.id.control_play_toggle, R.id.contraol_next })
			findViewById(id).setOnClickListener(control);

		// The downloader calls back off the UI thread, so the views are told on it.
		HttpDownloader.Instance().setFinishListener(new HttpDownloader.OnDownLoadFinish() {
			public int OnFinish(final TitleInfo info) {
				runOnUiThread(new Runnable() {
					public void run() {
						OnDownLoadFinish(info);
					}
				});
				return 0;
			}
		});
		// the download thread works through the queued rows for the rest of the app's life
		HttpDownloader.Instance().StartDownLoad(null);

		dypush.instance().InitPush(this);
		dypush.instance().startPush(this);
		// The config and version are read off the UI thread. The rest goes back to the UI thread
		// unless the activity was destroyed meanwhile.
		new Thread(new Runnable() {
			public void run() {
				// A nonzero result means the server config could not be read.
				if (utility.Instance().readConfigXML(mainActivity.this) != 0)
					RtspData.Instance().readXML(mainActivity.this); // no server: the bundled lists
				config.Instance().readVersionXML(mainActivity.this);
				runOnUiThread(new Runnable() {
					public void run() {
						if (s_bIsDestroy)
							return;
						YoumiAd.instance().InitAd(mainActivity.this, mMainHandler);
						utility.Instance().checkUpdate(mainActivity.this);
						// Message 1 is sent either by the callback or, when LoadXml returns 0,
						// right away.
						if (utility.Instance().LoadXml(mainActivity.this, new utility.LoadCallBack() {
							public int OnFinish() {
								mMainHandler.sendEmptyMessage(1);
								return 0;
							}
						}) == 0)
							mMainHandler.sendEmptyMessage(1);
					}
				});
			}
		}).start();
	}

	void showTab(int nTab) {
		mnCurTab = nTab;
		ViewGroup tabs = (ViewGroup) findViewById(R.id.tabs);
		for (int i = 0; i < mTabViews.length; i++) {
			View v = mTabViews[i];
			// Child i of R.id.tabs must be tab i's button, as onCreate added them in order.
			tabs.getChildAt(i).setSelected(i == nTab);
			v.setVisibility(i == nTab ? View.VISIBLE : View.GONE);
			// Only the shown list tabs are told they are on.
			if (v instanceof netbookView && i == nTab)
				((netbookView) v).setViewOn(true);
			else if (v instanceof SearchView && i == nTab)
				((SearchView) v).setViewOn(true);
			else if (v instanceof lrnetbookView && i == nTab)
				((lrnetbookView) v).setViewOn(true);
		}
	}

	/**
	 * Reloads every list tab after new data arrives, not just the shown one.
	 */
	void doReflash() {
		for (View v : mTabViews) {
			if (v instanceof netbookView)
				((netbookView) v).doReflash();
			else if (v instanceof lrnetbookView)
				((lrnetbookView) v).doReflash();
			else if (v instanceof SearchView)
				((SearchView) v).doReflash();
			else if (v instanceof TxtSearchView)
				((TxtSearchView) v).doReflash();
			else if (v instanceof localsearchView)
				((localsearchView) v).doReflash();
		}
	}

	/**
	 * Runs on the UI thread. Every view that shows downloads is told, and so is an open reader.
	 */
	void OnDownLoadFinish(TitleInfo info) {
		for (View v : mTabViews) {
			if (v instanceof PlayListView)
				((PlayListView) v).OnDownLoadFinish(info);
			else if (v instanceof downloadView)
				((downloadView) v).OnDownLoadFinish(info);
			else if (v instanceof TxtBookView)
				((TxtBookView) v).OnDownLoadFinish(info);
		}
		// The reader is a separate activity and is reached through its static.
		if (ChapterReaderActivity.s_MainActivity != null && ChapterReaderActivity.s_MainActivity.mReadView != null)
			ChapterReaderActivity.s_MainActivity.mReadView.OnDownLoadFinish(info);
	}

	boolean backView(View v) {
		if (v instanceof netbookView)
			return ((netbookView) v).back();
		if (v instanceof lrnetbookView)
			return ((lrnetbookView) v).back();
		if (v instanceof SearchView)
			return ((SearchView) v).back();
		if (v instanceof PlayListView)
			return ((PlayListView) v).back();
		if (v instanceof downloadView)
			return ((downloadView) v).back();
		if (v instanceof TxtBookView)
			return ((TxtBookView) v).back();
		if (v instanceof TxtSearchView)
			return ((TxtSearchView) v).back();
		if (v instanceof localsearchView)
			return ((localsearchView) v).back();
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes first to the shown tab; the activity closes only when the tab declines it.
		if (keyCode == KeyEvent.KEYCODE_BACK && backView(mTabViews[mnCurTab]))
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, "免广告");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// There is only one menu item, so there is no id check.
		YoumiAd.instance().ShowOneMonthFree();
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		((localAdView) findViewById(R.id.mainad)).OnResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		((localAdView) findViewById(R.id.mainad)).OnPause();
	}

	@Override
	protected void onDestroy() {
		// Set first, so that callbacks arriving during teardown already see it.
		s_bIsDestroy = true;
		for (View v : mTabViews) {
			if (v instanceof netbookView)
				((netbookView) v).onDestroy();
			else if (v instanceof lrnetbookView)
				((lrnetbookView) v).onDestroy();
			else if (v instanceof SearchView)
				((SearchView) v).onDestroy();
			else if (v instanceof TxtBookView)
				((TxtBookView) v).OnDestroy();
		}
		((localAdView) findViewById(R.id.mainad)).onDestroy();
		dypush.instance().OnDestroy(this);
		utility.Instance().OnDestroy();
		super.onDestroy();
	}

	/**
	 * Every list plays an item with (true, false). bIsPlay false would only make it the current
	 * item; bIsNext marks the player's own move to the next item, which keeps the list the first
	 * item was picked from (else the shown tab).
	 */
	public void PlayData(TitleInfo info, boolean bIsPlay, boolean bIsNext) {
		mPlayingInfo = info;
		// Only a user's pick passes the shown tab as the source list. The player's own moves pass
		// null to keep the old one.
		playerServer.PlayData(this, info, bIsNext ? null : mTabViews[mnCurTab], bIsPlay);
		ShowPlayState();
	}

	/** The control bar: the playing item's title, and the play toggle selected while it plays. */
	void ShowPlayState() {
		((TextView) findViewById(R.id.playingtext)).setText(mPlayingInfo == null ? "" : mPlayingInfo.mStrTitle);
		findViewById(R.id.control_play_toggle).setSelected(playerServer.IsPlaying());
	}

	public void HindeSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
	}

	public void ShowProgressDlg(String title, String message, int DelayMsg, int DelayTime) {
		progressbase.instance().ShowProgressDlg(this, title, message, DelayMsg, DelayTime);
	}

	public void OnCalling() {
		TTSEngine.getInstance().OnCalling();
		playerServer.OnCalling();
		ShowPlayState();
	}

	public void OnCallDown() {
		TTSEngine.getInstance().OnCallDown();
		playerServer.OnCallDown();
		ShowPlayState();
	}

	public int getContextHeight() {
		// android.R.id.content is 0 sized before the first layout, so the screen size stands in.
		View v = findViewById(android.R.id.content);
		return v.getHeight() > 0 ? v.getHeight() : getResources().getDisplayMetrics().heightPixels;
	}

	public int getContextWidth() {
		View v = findViewById(android.R.id.content);
		return v.getWidth() > 0 ? v.getWidth() : getResources().getDisplayMetrics().widthPixels;
	}

	/** Toast from any thread. */
	public static void ShowMessage(final String strMsg) {
		// Copied to a local so the runnable uses the same activity that the check saw.
		final mainActivity ctx = s_MainActivity;
		if (ctx == null || s_bIsDestroy)
			return;
		ctx.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(ctx, strMsg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** Bytes already in the item's local file, 0 when there is none. */
	public static int getLocalFileSize(TitleInfo info) {
		if (info == null || info.mStrLocalUrl == null)
			return 0;
		// A missing file has length 0.
		return (int) new File(info.mStrLocalUrl).length();
	}

	public static int getMaxAdHeight() {
		if (s_MainActivity == null)
			return 50;
		// Before the activity exists, 50 raw pixels is returned instead of 50 dp.
		return (int) (50 * s_MainActivity.getResources().getDisplayMetrics().density);
	}

	public static boolean IsAutoPlayNext() {
		// Always true, so at an item's end the player moves on to the next one.
		return true;
	}
}
