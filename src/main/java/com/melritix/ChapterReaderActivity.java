package com.melritix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.base.EsuoTitle;
import com.ts.cjjz.R;
import com.ts.ysdw.config;
import com.ts.ysdw.mainActivity;
import com.ts.ysdw.utility;
import com.ui.ChapterReadView;
import com.ui.MenuDialog;

/**
 * The reader: a local .txt (OPENMODE_TXT) or a web novel chapter by chapter (OPENMODE_WEB), with
 * its controls (page seek bar, page gallery, play toggle) around the ChapterReadView.
 */
public class ChapterReaderActivity extends Activity {
	public static final int OPENMODE_TXT = 1;
	public static final int OPENMODE_WEB = 2;
	/**
	 * Set in onCreate. onDestroy clears it only if it is still this instance, so an older reader's
	 * destroy does not wipe a newer one. The static helpers below read it.
	 */
	public static ChapterReaderActivity s_MainActivity = null;
	/**
	 * sCurTitle must be set before the activity starts, because onCreate hands it to the read
	 * view.
	 */
	public static int sOpenMode = OPENMODE_WEB;
	public static String sLocalTxtName = null;
	public static String sstrTitleName = null;
	public static EsuoTitle sCurTitle = null;
	/**
	 * One partial wake lock shared by every reader, made on first use.
	 */
	static PowerManager.WakeLock sWakeLock = null;

	/**
	 * Item ids are the indexes here, and onOptionsItemSelected depends on this order: 0
	 * background, 1 text size, 2..6 MenuDialog, 7 bookmark.
	 */
	static final String[] MENU_NAMES = { "背景", "字体", "语音", "语速", "定时", "逗号停顿", "句号停顿", "书签" };

	public ChapterReadView mReadView = null;
	MenuDialog mMenuDialog = null;
	ViewGroup mRoot = null;
	View mControls = null;

	// checks the stop timer set from the menu (MenuDialog type 3) while reading aloud
	static final int MSG_AUTOSTOP = 22;

	/**
	 * Runs on the UI thread. It hides the controls on the read view's message and checks the stop
	 * timer every 10 s.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == mReadView.MSG_TOGLECONTROL)
				mControls.setVisibility(View.GONE);
			else if (msg.what == MSG_AUTOSTOP) {
				// The check acts only while reading aloud, which the selected play toggle marks.
				if (findViewById(R.id.control_play_toggle).isSelected() && MenuDialog.NeedAutoStop()) {
					// the timer ends with the reading it stopped
					config.setAutoStop(false);
					mReadView.OnStop();
				}
				// Reposts itself every 10 s for the life of the activity; onDestroy removes it.
				sendEmptyMessageDelayed(MSG_AUTOSTOP, 10 * 1000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		s_MainActivity = this;
		setContentView(R.layout.chapterreader);
		mRoot = (ViewGroup) findViewById(R.id.readerroot);
		mControls = findViewById(R.id.readercontrols);
		mMenuDialog = new MenuDialog(this, R.layout.pop_context_menu_dialog);
		mReadView = new ChapterReadView(this, mMenuDialog, sCurTitle);
		((ViewGroup) findViewById(R.id.readercontent)).addView(mReadView,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mReadView.setRootView(mRoot, mHandler);
		final ImageButton btPlay = (ImageButton) findViewById(R.id.control_play_toggle);
		btPlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (btPlay.isSelected()) {
					mReadView.OnStop();
				} else {
					btPlay.setSelected(true);
					mReadView.OnPlay();
				}
			}
		});
		// The first stop-timer check comes 10 s from now.
		mHandler.sendEmptyMessageDelayed(MSG_AUTOSTOP, 10 * 1000);
		showControls();
	}

	void showControls() {
		mControls.setVisibility(View.VISIBLE);
		mReadView.OnOpenControl();
		// Removing the pending hide first restarts the 10 s countdown instead of stacking several
		// hides.
		mHandler.removeMessages(mReadView.MSG_TOGLECONTROL);
		mHandler.sendEmptyMessageDelayed(mReadView.MSG_TOGLECONTROL, 10 * 1000);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		for (int i = 0; i < MENU_NAMES.length; i++)
			menu.add(0, i, i, MENU_NAMES[i]);
		return true;
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		showControls();
		return super.onMenuOpened(featureId, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int n = item.getItemId();
		if (n == 0) {
			startActivity(new Intent(this, BackgroundActivity.class));
		} else if (n == 1) {
			mReadView.bIsSetTextSize = true;
			startActivity(new Intent(this, TextSizeActivity.class));
		} else if (n == 7) {
			mReadView.addBookmark();
		} else {
			// menu items 2..6 are the dialog's voice, speed, stop timer and pause types 1..5
			if (n == 4)
				config.setAutoStop(true);
			mMenuDialog.setListener(null, null);
			// The dialog type is the item id less one: item 2 gives type 1.
			mMenuDialog.setPosition(0, 0, null, n - 1);
			mMenuDialog.show();
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The read view gets Back first. The activity closes only when the view declines it.
		if (keyCode == KeyEvent.KEYCODE_BACK && mReadView.back())
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mReadView.OnResume();
	}

	@Override
	protected void onDestroy() {
		mHandler.removeMessages(MSG_AUTOSTOP);
		mReadView.OnDestroy(this);
		if (s_MainActivity == this)
			s_MainActivity = null;
		super.onDestroy();
	}

	public int getContextHeight() {
		// The root is 0 high before the first layout, so the screen size stands in.
		return mRoot.getHeight() > 0 ? mRoot.getHeight() : getResources().getDisplayMetrics().heightPixels;
	}

	public int getContextWidth() {
		return mRoot.getWidth() > 0 ? mRoot.getWidth() : getResources().getDisplayMetrics().widthPixels;
	}

	/** The saved text size, else one that suits the screen; 8..50 px. */
	public static int getSuitableTextSize() {
		// Falls back to the main activity's context when no reader is open. A stored 0 means no
		// size was saved.
		int size = utility.Instance().getIntPreferencesValue(s_MainActivity != null ? s_MainActivity : mainActivity.s_MainActivity, "textsize", 0);
		if (size == 0)
			size = (int) (18 * Resources.getSystem().getDisplayMetrics().density);
		return Math.min(50, Math.max(8, size));
	}

	/** Height that the page text may take: the reader's content area, else the screen. */
	public static int getMaxContentLen() {
		if (s_MainActivity != null) {
			View content = s_MainActivity.findViewById(R.id.readercontent);
			if (content.getHeight() > 0)
				return content.getHeight();
		}
		// Resources.getSystem gives the whole display, not this window.
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	public static int getMaxAdHeight() {
		// 50 dp in pixels, for example 100 on a density 2 screen.
		return (int) (50 * Resources.getSystem().getDisplayMetrics().density);
	}

	/** Keeps the CPU awake for a while, so a fetch finishes with the screen off. */
	public static void PowerUp() {
		Context ctx = s_MainActivity != null ? s_MainActivity : mainActivity.s_MainActivity;
		if (ctx == null)
			return;
		if (sWakeLock == null)
			sWakeLock = ((PowerManager) ctx.getApplicationContext().getSystemService(Context.POWER_SERVICE))
					.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "cjjz:fetch");
		// The timed acquire lets go by itself after 30 s, so nothing here releases the lock.
		sWakeLock.acquire(30 * 1000);
	}
}
