// Stand-in for the AdView ad SDK's listener interface (an ad service, not rebuilt).
package com.adview;

public interface AdViewInterface {
	void onClickAd();
	void onDisplayAd();
}
