package com.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The ad-free key: the end of the period bought with points, in seconds, kept in the preferences.
 * The key is valid while that period lasts.
 */
public class MyCoder {
	static MyCoder _instance = null;
	static final String KEY_END = "freekeyend";
	/**
	 * A month here is 30 days of seconds: 2,592,000.
	 */
	static final long MONTH = 30L * 24 * 3600;

	public static MyCoder instance() {
		if (_instance == null) {
			_instance = new MyCoder();
		}
		return _instance;
	}

	public boolean isKeyValid(Context ctx) {
		return getFreeTime(ctx) > 0;
	}

	/**
	 * Seconds of ad-free time left, 0 when there is no key or it has run out.
	 */
	public int getFreeTime(Context ctx) {
		if (ctx == null)
			return 0;
		long nEnd = PreferenceManager.getDefaultSharedPreferences(ctx).getLong(KEY_END, 0);
		// Clamped to 0..Integer.MAX_VALUE, so a past end gives 0 and a far end does not wrap the
		// int.
		return (int) Math.min(Integer.MAX_VALUE, Math.max(0, nEnd - System.currentTimeMillis() / 1000));
	}

	/**
	 * Called only after the points for nMonths were spent: the bought months are added to the
	 * time still left, or start now.
	 */
	public void getKey(Context ctx, int nMonths) {
		// Adding the time left extends a live key: 10 days left plus one month ends 40 days from
		// now.
		long nStart = System.currentTimeMillis() / 1000 + getFreeTime(ctx);
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
		editor.putLong(KEY_END, nStart + nMonths * MONTH);
		editor.commit();
	}
}
