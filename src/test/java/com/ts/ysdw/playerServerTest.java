package com.ts.ysdw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.ts.cjjz.R;
import com.ui.MenuDialog;

// Play, auto-next and stop timer; a call pauses and resumes; the alarm.
@RunWith(RobolectricTestRunner.class)
public class playerServerTest {

	@After
	public void tearDown() throws InterruptedException {
		StartUpLoads.waitDone();
		// sPlayer is static: stopping it here keeps one test's player from reaching the next.
		playerServer.Stop();
	}

	/**
	 * Registers a source of nMs milliseconds with no preparation delay for the shadow media
	 * player.
	 */
	static void media(String source, int nMs) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(nMs, 0));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// an episode as the netbook tab's episode list hands it over
	static TitleInfo episode(String strBook, int n, int nCount) {
		TitleInfo info = new TitleInfo();
		info.mStrTitle = strBook + "第" + n + "集";
		info.mStrUrl = "http://files.example/media/" + strBook + "/" + n + ".mp3";
		// The type carries the episode count between its colons; next and previous episodes are
		// built from it.
		info.mStrType = "1:" + nCount + ":";
		info.mStrProvince = "netmp3";
		info.mStrCity = "web";
		return info;
	}

	static List<String> recentTitles(mainActivity a) {
		List<String> titles = new ArrayList<String>();
		for (TitleInfo info : DownloadData.Instance().getLastPlay(a))
			titles.add(info.mStrTitle);
		return titles;
	}

	@Test
	public void anEpisodePlaysAndTheNextFollows() {
		media("http://files.example/media/西游/1.mp3", 60000);
		media("http://files.example/media/西游/2.mp3", 60000);
		mainActivity a = Robolectric.buildActivity(mainActivity.class).setup().get();
		TitleInfo info = episode("西游", 1, 3);
		a.PlayData(info, true, false);
		idle();
		assertSame(info, a.mPlayingInfo);
		assertTrue(playerServer.sPlayer.isPlaying());
		// Playing an episode records it among the recent plays.
		assertTrue(recentTitles(a).contains("西游第1集"));
		// a play is recorded, not queued for download
		assertTrue(DownloadData.Instance().getUnfinish(a, true).isEmpty());

		// 61 simulated seconds pass the 60 s episode, so its completion starts episode 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("西游第2集", a.mPlayingInfo.mStrTitle);
		assertEquals(DataSource.toDataSource("http://files.example/media/西游/2.mp3"),
				shadowOf(playerServer.sPlayer).getDataSource());
		assertTrue(playerServer.sPlayer.isPlaying());
		assertTrue(recentTitles(a).contains("西游第2集"));
	}

	@Test
	public void theControlBarPausesResumesAndMovesBetweenEpisodes() {
		for (int i = 1; i <= 3; i++)
			media("http://files.example/media/三国/" + i + ".mp3", 60000);
		mainActivity a = Robolectric.buildActivity(mainActivity.class).setup().get();
		a.PlayData(episode("三国", 2, 3), true, false);
		idle();
		View toggle = a.findViewById(R.id.control_play_toggle);
		// The toggle's selected state follows playback: off after pausing, on after resuming.
		toggle.performClick();
		assertFalse(playerServer.sPlayer.isPlaying());
		assertFalse(toggle.isSelected());
		toggle.performClick();
		assertTrue(playerServer.sPlayer.isPlaying());
		assertTrue(toggle.isSelected());

		a.findViewById(R.id.contraol_next).performClick();
		idle();
		assertEquals("三国第3集", ((TextView) a.findViewById(R.id.playingtext)).getText().toString());
		assertEquals(DataSource.toDataSource("http://files.example/media/三国/3.mp3"),
				shadowOf(playerServer.sPlayer).getDataSource());
		// Two presses from episode 3 step back to episode 1.
		a.findViewById(R.id.control_prev).performClick();
		a.findViewById(R.id.control_prev).performClick();
		idle();
		assertEquals("三国第1集", a.mPlayingInfo.mStrTitle);
		assertTrue(playerServer.sPlayer.isPlaying());
	}

	@Test
	public void aCallPausesALocalFileAndItResumesAfter() throws IOException {
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "call.mp3");
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[100]);
		out.close();
		media(f.getAbsolutePath(), 60000);
		mainActivity a = Robolectric.buildActivity(mainActivity.class).setup().get();
		// a local mp3 as the play list tab hands it over
		TitleInfo info = new TitleInfo();
		info.mStrProvince = "mp3";
		info.mStrCity = "local";
		info.mStrTitle = info.mStrLocalUrl = f.getAbsolutePath();
		info.mStrUrl = "";
		info.mnIsFinish = 6;
		a.PlayData(info, true, false);
		idle();
		assertEquals(DataSource.toDataSource(f.getAbsolutePath()), shadowOf(playerServer.sPlayer).getDataSource());
		assertTrue(playerServer.sPlayer.isPlaying());

		// The receiver gets the phone-state broadcast before the call states below are set.
		new PhoneReceiver().onReceive(a, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		TelephonyManager tm = (TelephonyManager) a.getSystemService("phone");
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		// Ringing pauses the player, and going back to idle resumes it.
		assertFalse(playerServer.sPlayer.isPlaying());
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		assertTrue(playerServer.sPlayer.isPlaying());
	}

	@Test
	public void theStopTimerStopsPlaybackOnce() throws InterruptedException {
		media("http://files.example/media/红楼/1.mp3", 3600000);
		mainActivity a = Robolectric.buildActivity(mainActivity.class).setup().get();
		a.PlayData(episode("红楼", 1, 9), true, false);
		idle();
		assertTrue(playerServer.sPlayer.isPlaying());

		// the timer as the reader's menu sets it, here to 0 minutes
		config.setAutoStop(true);
		// Zero minutes, so the timer runs out at its first check.
		utility.Instance().SaveIntPreference(a, "stopmin", 0);
		a.mMenuDialog.setPosition(0, 0, null, MenuDialog.MENUTYPE_STOPTIME);
		// Lets the wall clock move past the moment the timer was set before simulated time is
		// advanced.
		Thread.sleep(5);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		// The timer stops the player and clears auto-stop, so it fires only once.
		assertNull(playerServer.sPlayer);
		assertFalse(config.IsAutoStop());
	}

	@Test
	public void aSourceThatFailsPlaysNothing() {
		// The shadow player throws IOException when this source is set.
		ShadowMediaPlayer.addException(DataSource.toDataSource("http://files.example/media/none.mp3"), new IOException());
		mainActivity a = Robolectric.buildActivity(mainActivity.class).setup().get();
		TitleInfo info = episode("none", 1, 1);
		info.mStrUrl = "http://files.example/media/none.mp3";
		a.PlayData(info, true, false);
		idle();
		assertNull(playerServer.sPlayer);
		// the download thread may toast the card's room at any time: the failure must be among the toasts
		assertTrue(ShadowToast.showedToast("播放失败"));
	}

	@Test
	public void theAlarmStartsThePlayerOrOpensTheApp() {
		Application app = RuntimeEnvironment.getApplication();
		int nMode = utility.DEBUG_MODE;
		try {
			// DEBUG_MODE is static: 4 makes the alarm start the player service and 0 makes it open
			// the main screen. The old value is restored in finally.
			utility.DEBUG_MODE = 4;
			new AlarmReceiver().onReceive(app, new Intent());
			Intent started = shadowOf(app).getNextStartedService();
			assertEquals(playerServer.class.getName(), started.getComponent().getClassName());
			// started bare, with nothing to play, the player stops itself
			ServiceController<playerServer> service = Robolectric.buildService(playerServer.class, started).create().startCommand(0, 1);
			assertTrue(shadowOf(service.get()).isStoppedBySelf());

			utility.DEBUG_MODE = 0;
			new AlarmReceiver().onReceive(app, new Intent());
			assertEquals(mainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		} finally {
			utility.DEBUG_MODE = nMode;
		}
	}
}
