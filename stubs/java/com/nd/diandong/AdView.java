// Stand-in for the Diandong ad SDK's banner (an ad service, not rebuilt): a plain placeholder banner.
package com.nd.diandong;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	public AdView(Activity activity, String key) {
		super(activity);
		setText("广告");
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.LTGRAY);
		setGravity(Gravity.CENTER);
		setMinHeight((int) (50 * activity.getResources().getDisplayMetrics().density));
	}
}
