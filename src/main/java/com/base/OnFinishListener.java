package com.base;

import com.ts.ysdw.videodata;

/**
 * Told by LoadCityThread when a city's stream list is loaded: the city's videodata, or null on failure.
 */
public interface OnFinishListener {
	/**
	 * mainActivity's listener moves its UI work onto the UI thread with runOnUiThread.
	 */
	void OnFinish(videodata data);
}
