package com.ts.ysdw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.ts.cjjz.R;

import java.io.File;
import java.util.concurrent.Callable;

import stubserver.StubServer;

// The start-up reads the config server's settings, file versions and stream lists; a newer
// package brings up the update dialog and is downloaded with its progress.
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
	@After
	public void endStartUp() throws InterruptedException {
		StartUpLoads.waitDone();
	}


	@Before
	public void startServer() throws Exception {
		StubServer.start();
		// Loads left by an earlier test end first, then the downloader is cleared. That way a
		// non-null value can only come from this test.
		StartUpLoads.waitDone();
		utility.Instance().mLibDownloader = null;
	}

	/** Runs the main looper until done, for at most 30 seconds. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		// At most 300 rounds of 100 ms, about 30 s of real time. Each round runs what the worker
		// threads posted to the main looper.
		for (int i = 0; i < 300 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		// After the timeout this fails with the condition still false.
		assertTrue(done.call());
	}

	@Test
	public void startUpLandsSettingsVersionsAndStreams() throws Exception {
		final mainActivity activity = Robolectric.buildActivity(mainActivity.class).setup().get();
		// The city streams and the version preference land from different loads, so both are
		// awaited.
		waitFor(() -> RtspData.Instance().getTitleOfCity(activity, "湖南", "株洲").contains("#株洲")
				&& !"".equals(utility.Instance().getPreferencesValue(activity, "rtsp.xml version", "")));
		assertEquals("1.1", utility.Instance().getPreferencesValue(activity, "rtsp.xml version", ""));
		assertEquals("点一次广告，可以免广告一段时间", utility.Instance().getPreferencesValue(activity, "showmessage2", ""));
		assertEquals("http://files.example/svn/trunk/apk/spjt.apk", utility.Instance().getPreferencesValue(activity, "pkgurl", ""));
		assertEquals("1.1", config.Instance().GetFileVersion(activity, "zhuzhou.xml"));
		// the server's package is this version: no update
		assertNull(utility.Instance().mLibDownloader);
	}

	@Test
	public void newerPackageIsDownloadedWithItsProgressShownOnce() throws Exception {
		double version = utility.VERSION;
		// VERSION is static and shared by every test: it is lowered so the server's package counts
		// as newer, and restored in finally.
		utility.VERSION = 1.0;
		try {
			final mainActivity activity = Robolectric.buildActivity(mainActivity.class).setup().get();
			waitFor(() -> utility.Instance().mLibDownloader != null);
			final ProgressBar progress = updateDialogProgress();
			// The download is done only when the bar is full and the file record no longer asks
			// for an update.
			waitFor(() -> progress.getProgress() == 100 && !config.Instance().NeedFileUpdata(activity, "spjt.apk"));
			assertEquals(new File(StubServer.DATA, "files/svn/trunk/apk/spjt.apk").length(),
					new File(config.getRecordPath(), "spjt.apk").length());

			// the package is downloaded: the next check fetches it no more
			utility.Instance().mLibDownloader = null;
			utility.Instance().checkUpdate(activity);
			assertNull(utility.Instance().mLibDownloader);
		} finally {
			utility.VERSION = version;
		}
	}

	@Test
	public void anUpdatePackageThatCannotBeHadShowsTheError() throws Exception {
		mainActivity activity = Robolectric.buildActivity(mainActivity.class).setup().get();
		StartUpLoads.waitDone();
		// The server has no file at this path, so the download fails.
		utility.Instance().SaveStringPreference(activity, "pkgurl", "http://files.example/svn/trunk/apk/none/spjt.apk");
		double version = utility.VERSION;
		utility.VERSION = 1.0;
		try {
			utility.Instance().checkUpdate(activity);
		} finally {
			utility.VERSION = version;
		}
		// The error appears in the text of the latest dialog, written once the connection fails.
		final TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.TextView01);
		waitFor(() -> text.getText().toString().startsWith("connect to server error!"));
	}

	/**
	 * The update dialog is recognised by its title, and the test fails if none is shown.
	 */
	static ProgressBar updateDialogProgress() {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && "正在加载摄像头...".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
				return (ProgressBar) d.findViewById(R.id.ProgressBar01);
		fail("no update dialog");
		return null;
	}
}
