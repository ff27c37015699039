/*
 * Screen where the user checks a points balance and spends points to turn ads off. On create it
 * points the YoumiAd singleton at itself and at its balance label, then wires three buttons to the
 * singleton's balance, earn and spend actions. The balance is refreshed on each resume. On destroy
 * the singleton is handed back to the main activity.
 */
package com.talvizo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ts.cjjz.R;
import com.ts.ysdw.mainActivity;

public class MyOffer extends Activity { 
	String sstrMsg = "获取80 M币即可免广告一个月，100 m币可免广告4个月，200m币可免广告3年。";
	TextView mTextView = null;
	Handler mHandler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.showapplayout2);
		// A null handler only swaps the activity the singleton uses; the timed startup checks in
		// InitAd run only when a handler is passed.
		YoumiAd.instance().InitAd(this, null);
		YoumiAd.instance().InitView((TextView)findViewById(R.id.show_msg));
		mTextView = (TextView)findViewById(R.id.textView1);
		mTextView.setText(sstrMsg);
		
		Button getBalance = (Button)findViewById(R.id.get_balance);//查询余额按钮  
		getBalance.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				YoumiAd.instance().showPoint(MyOffer.this);
			}});
		// The balance arrives asynchronously through the singleton's ShowMessage, which writes it
		// into show_msg only if the singleton already holds a handler.
		YoumiAd.instance().showPoint(this);
		
		Button earnMoney = (Button)findViewById(R.id.make_money);//赚取积分按钮  
		earnMoney.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				// The flag picks between two earn methods; both connect once and open the same
				// offer wall.
				if (mainActivity.sbIsHimarket) {
					YoumiAd.instance().getYoumiPoint(true);
				} else {
					YoumiAd.instance().getPoint();
				}
			}});
		
		Button consume = (Button)findViewById(R.id.consume);//抵消费按钮  
		consume.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				// Posts to the singleton's stored handler, so a handler must already have been
				// given to YoumiAd by an earlier InitAd or setContext call.
				YoumiAd.instance().OneMonthFree();
			}});
		View v = this.findViewById(R.id.freecity);
		if(v!=null){v.setVisibility(View.INVISIBLE);}
	}
	@Override
	protected void onResume() {
		super.onResume();
		YoumiAd.instance().showPoint(this);
	}
	@Override
    protected void onDestroy() {
		// Restores the main activity as the singleton's context and clears the label reference, so
		// later balance callbacks no longer write into this finished screen's view.
		YoumiAd.instance().InitAd(mainActivity.s_MainActivity, null);
		YoumiAd.instance().InitView(null);
		super.onDestroy();
	}	
}
