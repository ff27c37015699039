package com.talvizo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ts.ysdw.utility;

// myappserver shows the app recommendation from the saved server config once the wait after
// install has passed; tapping it opens the app's URL.
@RunWith(RobolectricTestRunner.class)
public class MyPushTest {

	@Test
	public void recommendationWaitsForItsDelay() {
		Context ctx = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		String url = "http://apps.example/reader.apk";
		// The entry's fields are package, title, URL and 3, separated by "::". The two installs
		// below, one hour and three hours ago, fall on either side of that wait.
		utility.Instance().SaveStringPreference(ctx, "myapp3", "com.example.reader::好书阅读::" + url + "::3");
		// Install times are stored in seconds, not milliseconds.
		int now = (int) (System.currentTimeMillis() / 1000);

		utility.Instance().SaveIntPreference(ctx, "installtime", now - 3600);
		// Too early: the service stops itself and posts nothing.
		assertTrue(shadowOf(Robolectric.buildService(myappserver.class).create().get()).isStoppedBySelf());
		assertEquals(0, shadowOf(nm).size());

		utility.Instance().SaveIntPreference(ctx, "installtime", now - 3 * 3600);
		Robolectric.buildService(myappserver.class).create();
		assertEquals(1, shadowOf(nm).size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("好书阅读", shadowOf(n).getContentTitle().toString());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, tap.getAction());
		assertEquals(url, tap.getDataString());
	}

	@Test
	public void installedAppIsNotRecommended() {
		Context ctx = RuntimeEnvironment.getApplication();
		// The entry names this app's own package, so even after the wait nothing is shown.
		utility.Instance().SaveStringPreference(ctx, "myapp0", ctx.getPackageName() + "::有声读物::http://apps.example/cjjz.apk::3");
		utility.Instance().SaveIntPreference(ctx, "installtime", (int) (System.currentTimeMillis() / 1000) - 3 * 3600);
		assertTrue(shadowOf(Robolectric.buildService(myappserver.class).create().get()).isStoppedBySelf());
		assertEquals(0, shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}
}
