package com.ts.ysdw;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.base.HttpDownloader;
import com.ui.MenuDialog;
import com.ui.SearchView;
import com.ui.lrnetbookView;
import com.ui.netbookView;

/**
 * The player. One MediaPlayer for the app, kept by this service so that an episode goes on playing
 * while the activity is away: the service runs while something plays. mainActivity.PlayData hands
 * it the item; at the end of an item the list the item came from gives the next one, and the main
 * screen's control bar moves to the next or previous one, or pauses; a phone call pauses it; the
 * stop timer (MenuDialog) stops it. Started bare (alarm, app receiver) with nothing
 * to play, it stops itself.
 */
public class playerServer extends Service {
	/**
	 * All state is static, so the activity reaches the player without binding. The started service
	 * only keeps the app running while something plays.
	 */
	static MediaPlayer sPlayer = null;
	static TitleInfo sCurInfo = null;
	/** The tab view the playing item was picked from; it gives the next item. */
	static View sFromView = null;
	static Handler sHandler = null;
	static Context sContext = null;
	static boolean sbIsPauseByCalling = false;
	static boolean sbIsPauseByUser = false;
	/** How often the stop timer is looked at while playing. */
	static final int CHECK_TIME = 10 * 1000;

	/**
	 * Checks the stop timer every CHECK_TIME while playing; Stop removes it.
	 */
	static Runnable sCheckStop = new Runnable() {
		public void run() {
			if (!AutoStop())
				sHandler.postDelayed(this, CHECK_TIME);
		}
	};

	/**
	 * Records info as the last played item (the recent list) and, with bIsPlay, plays it: its local
	 * file when it has a whole one, else its url (a download-and-play item streams while it moves to
	 * the head of the downloads). from is the list it was picked from, null to keep the current one.
	 */
	static void PlayData(mainActivity ctx, TitleInfo info, View from, boolean bIsPlay) {
		// Seconds since the epoch, as an int, which orders the recent list.
		info.mnLastPlayTime = (int) (System.currentTimeMillis() / 1000);
		DownloadData.Instance().UpdateOrInsert(ctx, info, false);
		if (info.mbIsDownLoadPlay && HttpDownloader.isValid(info))
			HttpDownloader.Instance().setCurPlayingTitle(info);
		// Null keeps the list the first item came from, so PlayNext keeps walking that same list.
		if (from != null)
			sFromView = from;
		sCurInfo = info;
		refreshLists(ctx.findViewById(android.R.id.content));
		// Stop releases any earlier player before a new one is made. With bIsPlay false, nothing
		// plays afterwards.
		Stop();
		if (!bIsPlay)
			return;
		// The local file is used only when the item has no url or its download is finished; a
		// partial download streams from the url.
		boolean bIsLocal = mainActivity.getLocalFileSize(info) > 0
				&& (info.mStrUrl == null || info.mStrUrl.length() == 0 || info.mnIsFinish == 1);
		MediaPlayer mp = new MediaPlayer();
		sPlayer = mp;
		// Every listener first checks that its player is still sPlayer, so callbacks from a
		// replaced or released player are ignored.
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer p) {
				if (p == sPlayer)
					p.start();
			}
		});
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer p) {
				if (p == sPlayer)
					PlayNext();
			}
		});
		mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer p, int what, int extra) {
				if (p == sPlayer)
					OnError();
				// Returning true marks the error as handled, so the completion listener is not
				// called as well.
				return true;
			}
		});
		try {
			mp.setDataSource(bIsLocal ? info.mStrLocalUrl : info.mStrUrl);
			mp.prepareAsync();
		} catch (Exception e) {
			// If setDataSource or prepareAsync fails, playback stops and a toast shows before the
			// service is started.
			OnError();
			return;
		}
		// The application context is used, so the service start and stop outlive the activity.
		sContext = ctx.getApplicationContext();
		sContext.startService(new Intent(sContext, playerServer.class));
		// Timer checks run on the main looper, whatever thread called.
		sHandler = new Handler(Looper.getMainLooper());
		sHandler.postDelayed(sCheckStop, CHECK_TIME);
	}

	/** At the end of an item: the next one from its list, unless the timer ends playback. */
	static void PlayNext() {
		// The timer comes first, so an ended timer stops playback even when a next item exists.
		if (AutoStop())
			return;
		// Stops when there is no next item or the main activity is gone.
		if (!mainActivity.IsAutoPlayNext() || mainActivity.s_bIsDestroy || !PlayNear(true))
			Stop();
	}

	/**
	 * Plays the item after (bIsNext) or before the playing one in the list it came from; false
	 * when there is none. SearchView has no previous item.
	 */
	static boolean PlayNear(boolean bIsNext) {
		mainActivity ctx = mainActivity.s_MainActivity;
		View v = sFromView;
		TitleInfo near = null;
		try {
			if (v instanceof netbookView)
				near = bIsNext ? ((netbookView) v).getNextTitleInfo(sCurInfo, true)
						: ((netbookView) v).getPreTitleInfo(sCurInfo, true);
			else if (v instanceof lrnetbookView)
				near = bIsNext ? ((lrnetbookView) v).getNextTitleInfo(sCurInfo, true)
						: ((lrnetbookView) v).getPreTitleInfo(sCurInfo, true);
			else if (v instanceof SearchView && bIsNext)
				near = ((SearchView) v).getNextTitleInfo(sCurInfo, true);
		} catch (RuntimeException e) {
			// a list with no episodes loaded has no next item
		}
		if (near == null || ctx == null)
			return false;
		// A neighbour without a province takes the current item's province and city, so it stays
		// tied to the same city.
		if (near.mStrProvince == null) {
			near.mStrProvince = sCurInfo.mStrProvince;
			near.mStrCity = sCurInfo.mStrCity;
		}
		// bIsNext true keeps sFromView as the source list.
		ctx.PlayData(near, true, true);
		return true;
	}

	/** Stops playback once the stop timer says so; the timer then ends. */
	static boolean AutoStop() {
		if (!MenuDialog.NeedAutoStop())
			return false;
		// Disarms the timer so that it fires only once.
		config.setAutoStop(false);
		Stop();
		return true;
	}

	static void OnError() {
		Stop();
		mainActivity.ShowMessage("播放失败");
	}

	static void Stop() {
		if (sHandler != null)
			sHandler.removeCallbacks(sCheckStop);
		if (sPlayer != null)
			sPlayer.release();
		sPlayer = null;
		// A stopped player has no pause left to resume.
		sbIsPauseByCalling = sbIsPauseByUser = false;
		if (sContext != null)
			sContext.stopService(new Intent(sContext, playerServer.class));
		if (mainActivity.s_MainActivity != null)
			mainActivity.s_MainActivity.ShowPlayState();
	}

	/** Something plays, or loads to play: not stopped, not paused. */
	static boolean IsPlaying() {
		return sPlayer != null && !sbIsPauseByUser && !sbIsPauseByCalling;
	}

	/** The control bar's play/pause: pauses what plays, resumes what it or a call paused. */
	static void PlayPause() {
		// isPlaying is false while preparing, and neither pause flag is set, so a toggle then does
		// nothing.
		if (sPlayer != null && sPlayer.isPlaying()) {
			sPlayer.pause();
			sbIsPauseByUser = true;
		} else if (sPlayer != null && (sbIsPauseByUser || sbIsPauseByCalling)) {
			sPlayer.start();
			sbIsPauseByUser = sbIsPauseByCalling = false;
		}
	}

	/** A call pauses playback; OnCallDown resumes only what the call paused. */
	static void OnCalling() {
		// Only a playing player is paused, so a pause the user made before the call is not marked
		// as the call's.
		if (sPlayer != null && sPlayer.isPlaying()) {
			sPlayer.pause();
			sbIsPauseByCalling = true;
		}
	}

	static void OnCallDown() {
		// A player the user paused before the call stays paused.
		if (sbIsPauseByCalling && sPlayer != null)
			sPlayer.start();
		sbIsPauseByCalling = false;
	}

	/** Redraws the lists so that they highlight the playing item. */
	static void refreshLists(View v) {
		// Depth-first over the view tree; every ListView is redrawn, not only the source list.
		if (v instanceof ListView) {
			((ListView) v).invalidateViews();
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				refreshLists(((ViewGroup) v).getChildAt(i));
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (sPlayer == null)
			stopSelf();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
