package com.talvizo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import com.adview.AdViewLayout;
import com.base.MyCoder;
import com.ts.cjjz.R;
import com.ts.ysdw.StartUpLoads;
import com.ts.ysdw.mainActivity;
import com.ts.ysdw.utility;
import com.ui.localAdView;
import com.waps.AppConnect;

// The banner on the main screen, the points screen opened from its menu, and ad-free
// months bought with points, which hide the banner from the next start.
@RunWith(RobolectricTestRunner.class)
public class AdFreeTest {
	@After
	public void endStartUp() throws InterruptedException {
		StartUpLoads.waitDone();
	}


	/**
	 * Runs the tasks already queued on the main looper without moving its clock.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first search for the first AdViewLayout that is actually shown. It returns null when
	 * every banner is hidden or absent, which is how an ad-free start looks.
	 */
	static View shownBanner(View v) {
		if (v instanceof AdViewLayout && v.isShown())
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = shownBanner(((ViewGroup) v).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	/** Opens the points screen from the main screen's menu and asks for one ad-free month. */
	static MyOffer buyOneMonth(mainActivity main) {
		// Robolectric only records the started intent, so the test builds the points screen from
		// it.
		shadowOf(main).clickMenuItem(0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(MyOffer.class.getName(), intent.getComponent().getClassName());
		MyOffer offer = Robolectric.buildActivity(MyOffer.class, intent).setup().get();
		idle();
		offer.findViewById(R.id.consume).performClick();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// On this dialog the negative button is the one that spends the points.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		return offer;
	}

	@Test
	public void pointsBuyAdFreeTimeAndTheBannerGoes() throws InterruptedException {
		mainActivity main = Robolectric.buildActivity(mainActivity.class).setup().get();
		// the start-up's last dialog comes before the points screen's
		StartUpLoads.waitDone();
		View banner = shownBanner(main.findViewById(R.id.mainad));
		assertNotNull(banner);
		banner.performClick();
		// A banner click stores both the click count and its time in the preferences.
		assertTrue(utility.Instance().getIntPreferencesValue(main, "lastclick", 0) > 0);
		assertTrue(utility.Instance().getIntPreferencesValue(main, "LastClickTime", 0) > 0);

		// With 80 points, one month leaves a balance of 0, as the shown message checks.
		AppConnect.setPointsForTest(80);
		MyOffer offer = buyOneMonth(main);
		assertTrue(MyCoder.instance().isKeyValid(main));
		assertEquals("当前余额：0M币", ((TextView) offer.findViewById(R.id.show_msg)).getText().toString());

		// A fresh main screen reads the key at start and leaves the banner hidden.
		mainActivity next = Robolectric.buildActivity(mainActivity.class).setup().get();
		assertNull(shownBanner(next.findViewById(R.id.mainad)));
	}

	@Test
	public void spendingWithoutPointsIsRefused() throws InterruptedException {
		mainActivity main = Robolectric.buildActivity(mainActivity.class).setup().get();
		// the start-up's last dialog comes before the points screen's
		StartUpLoads.waitDone();
		MyOffer offer = buyOneMonth(main);
		assertEquals("当前余额：0M币", ((TextView) offer.findViewById(R.id.show_msg)).getText().toString());
		assertEquals("支付请求失败:积分不足", ShadowToast.getTextOfLatestToast());
		assertFalse(MyCoder.instance().isKeyValid(main));
		// A refused purchase leaves the banner on the screen that is already open.
		assertNotNull(shownBanner(main.findViewById(R.id.mainad)));
	}

	@Test
	public void theBannerTicksOnceASecondAfterTheStartUpWindow() throws InterruptedException {
		mainActivity main = Robolectric.buildActivity(mainActivity.class).setup().get();
		StartUpLoads.waitDone();
		localAdView ad = (localAdView) main.findViewById(R.id.mainad);
		// the first start was 200 s ago: the window closes with the next second
		int first = utility.Instance().getIntPreferencesValue(main, "startup", 0);
		utility.Instance().SaveIntPreference(main, "startup", first - 200);
		// This waits up to 50 simulated seconds for the window to close. The real sleep lets the
		// banner's worker threads run between steps.
		for (int i = 0; i < 50 && (int) ReflectionHelpers.getField(ad, "nshowddrate") == -1; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Thread.sleep(100);
		}
		assertTrue((int) ReflectionHelpers.getField(ad, "nshowddrate") != -1);
		int before = ReflectionHelpers.getField(ad, "mQQAdShowTime");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// one loop ticks once a second (its delay drifts by a few ms a tick)
		int ticks = (int) ReflectionHelpers.getField(ad, "mQQAdShowTime") - before;
		// Ten simulated seconds must give 9 or 10 ticks; the drift can lose one.
		assertTrue("ticks in 10 s: " + ticks, ticks >= 9 && ticks <= 10);
	}
}
