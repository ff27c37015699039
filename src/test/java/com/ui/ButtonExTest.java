package com.ui;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ts.cjjz.R;

// ButtonEx built in code, as a view made outside a layout is.
@RunWith(RobolectricTestRunner.class)
public class ButtonExTest {
	@Test
	public void aButtonBuiltOnTheApplicationContextShowsItsFace() {
		// The application context is used here, not an activity; the button must still inflate its
		// face so that btText is found inside it.
		ButtonEx button = new ButtonEx(RuntimeEnvironment.getApplication());
		button.setText("播放");
		assertEquals("播放", ((TextView) button.findViewById(R.id.btText)).getText().toString());
	}
}
