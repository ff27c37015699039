// Stand-in for the Waps points SDK's callback interface (a billing-like service, not rebuilt).
package com.waps;

public interface UpdatePointsNotifier {
	void getUpdatePoints(String currencyName, int points);
	void getUpdatePointsFailed(String error);
}
