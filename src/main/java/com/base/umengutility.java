package com.base;

import com.ts.ysdw.config;
import com.ts.ysdw.mainActivity;
import com.ts.ysdw.utility;

/**
 * Channel settings and notify text, read from the preferences that utility.readConfigXML saves
 * from the server's config.
 */
public class umengutility {
	static umengutility _instance = null;
	public static boolean sIsfor91 = false;
	public static String sDianDongKey = "YOUR_DIANDONG_KEY";
	// Seconds between the prompts to buy ad-free time: the server's "maxadinter", else a day.
	public int mNotifyTime = 3600 * 24;

	public static umengutility instance() {
		if (_instance == null) {
			_instance = new umengutility();
		}
		// Re-read on every instance() call, so a new server value takes effect without a restart.
		_instance.mNotifyTime = utility.Instance().getIntPreferencesValue(null, "maxadinter", 3600 * 24);
		return _instance;
	}

	public boolean IsShowqq() {
		return config.Instance().IsShowQQ(null);
	}

	public void OnAdClick() {
		config.Instance().SaveClickAd(null);
	}

	/**
	 * One of the server's messages "show1".."show3", picked by the clock; falls back to the first.
	 */
	public String getNotifyMessage() {
		// The clock's milliseconds mod 3 pick the key showmessage1..3. For example, 1000 ms gives
		// 1000 % 3 = 1, which is key showmessage2.
		String strMsg = utility.Instance().getPreferencesValue(null, "showmessage" + (1 + System.currentTimeMillis() % 3), "");
		if (strMsg == null || strMsg.length() == 0) {
			strMsg = utility.Instance().getPreferencesValue(null, "showmessage1", "");
		}
		return strMsg;
	}

	/**
	 * The server hides the ads for the channel: "freeopen" for the Himarket build, "gfreeopen" for
	 * the others.
	 */
	public boolean IshideAd() {
		String strKey = mainActivity.sbIsHimarket ? "freeopen" : "gfreeopen";
		// Any positive value hides the ads; a missing value gives 0 and keeps them.
		return utility.Instance().getIntPreferencesValue(null, strKey, 0) > 0;
	}
}
