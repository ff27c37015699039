// Stand-in for the AdView ad SDK's banner (an ad service, not rebuilt): a plain placeholder banner.
// A slot with no key shows nothing, as an unconfigured ad slot does.
package com.adview;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdViewLayout extends TextView {
	AdViewInterface mListener = null;

	public AdViewLayout(Activity activity, String key) {
		super(activity);
		setText("广告");
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.DKGRAY);
		setGravity(Gravity.CENTER);
		setMinHeight((int) (50 * activity.getResources().getDisplayMetrics().density));
		if (key == null || key.length() == 0) {
			setVisibility(View.GONE);
		}
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mListener != null)
					mListener.onClickAd();
			}
		});
	}

	public void setAdViewInterface(AdViewInterface listener) {
		mListener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mListener != null && getVisibility() == View.VISIBLE)
			mListener.onDisplayAd();
	}
}
