// Stand-in for the Waps points SDK (a billing-like service, not rebuilt). It answers unpaid: the
// balance is 0 and spending fails. Only a test's own call to setPointsForTest gives points.
package com.waps;

import android.content.Context;

public class AppConnect {
	static AppConnect _instance = null;
	static int sPoints = 0;
	static final String CURRENCY = "M币";

	public static AppConnect getInstance(Context ctx) {
		if (_instance == null) {
			_instance = new AppConnect();
		}
		return _instance;
	}

	public static AppConnect getInstance(String appId, String channel, Context ctx) {
		return getInstance(ctx);
	}

	/** For tests only: the balance that the points service would hold. */
	public static void setPointsForTest(int points) {
		sPoints = points;
	}

	/** The offer wall can't be shown here: no offers, no points earned. */
	public void showOffers(Context ctx) {
	}

	public void getPoints(UpdatePointsNotifier notifier) {
		notifier.getUpdatePoints(CURRENCY, sPoints);
	}

	public void spendPoints(int points, UpdatePointsNotifier notifier) {
		if (points > 0 && sPoints >= points) {
			sPoints -= points;
			notifier.getUpdatePoints(CURRENCY, sPoints);
		} else {
			notifier.getUpdatePointsFailed("积分不足");
		}
	}
}
