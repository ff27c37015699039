// Stand-in for the Umeng analytics SDK (an outside service, not rebuilt): it records nothing.
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {
	public static void onEvent(Context ctx, String event) {
	}

	public static void onPause(Context ctx) {
	}

	public static void onResume(Context ctx) {
	}
}
