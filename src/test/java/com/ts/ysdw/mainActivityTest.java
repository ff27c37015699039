package com.ts.ysdw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.ts.cjjz.R;

// The launcher opens the main screen with its tabs, one view shown at a time.
@RunWith(RobolectricTestRunner.class)
public class mainActivityTest {
	@After
	public void endStartUp() throws InterruptedException {
		// Lets the start-up loads end so they write nothing into the next test.
		StartUpLoads.waitDone();
	}


	@Test
	public void startOpensTheMainScreenAndSwitchesTabs() {
		mainActivity activity = Robolectric.buildActivity(mainActivity.class).setup().get();
		// Creating the main screen sets the static s_MainActivity to it.
		assertSame(activity, mainActivity.s_MainActivity);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_netbook).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.tab_playlist).getVisibility());

		ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.tabs);
		// The tab at index 2 shows the play list and hides the netbook tab.
		tabs.getChildAt(2).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_playlist).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.tab_netbook).getVisibility());
	}
}
