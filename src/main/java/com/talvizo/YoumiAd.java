/*
 * Singleton that wraps the AppConnect offer wall so users can earn, check and spend points to
 * unlock ad-free time through MyCoder. Callers first give it an activity, and usually a handler,
 * through InitAd or setContext. The connection is made lazily once with initAd, and point
 * callbacks are routed through the handler back to toasts, dialogs and an optional balance label.
 * Timing for the reminder dialog and the ad click is kept as int seconds in preferences.
 */
package com.talvizo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.MyCoder;
import com.base.umengutility;
import com.nd.diandong.AdView;
import com.ts.ysdw.mainActivity;
import com.ts.ysdw.utility;
import com.waps.AppConnect;
import com.waps.UpdatePointsNotifier;

public class YoumiAd {

	static YoumiAd _instance = null;
	final int pointtofree = 80;
	static String WAPID = "YOUR_WAPS_APP_ID";
	/**
	 * Set once and never cleared, so the connection is made with whichever activity is held first.
	 */
	boolean bIsInit = false;
	
	public static YoumiAd instance() {
		if (_instance == null) {
			_instance = new YoumiAd();
		}
		return _instance;
	}
	
	public YoumiAd() {
	}
	
	/**
	 * Ignores its flag and always returns 0; it opens the same offer wall as getPoint.
	 */
	public int getYoumiPoint(boolean bIsShowDialog) {
		initAd();
		AppConnect.getInstance(mActivity).showOffers(mActivity);
		return 0;
	}
	
	public void setContext(Activity actvty, Handler handler) {
		mActivity = actvty;
		mHandler = handler;
	}
	
	/**
	 * Only the handler branch runs the checks: with no valid key and no ad click in the last 48 h
	 * (172800 s) it sets mbNoNeedDestroy, otherwise it resets lastpush to 0; then the reminder
	 * check runs.
	 */
	public void InitAd(Activity actvty, Handler handler) {
		if (handler == null) {
			mActivity = actvty;
		} else {
			mActivity = actvty;
			mHandler = handler;
			int nLastPush = (int) utility.Instance().getIntPreferencesValue(mActivity, "lastpush", 0);
			int nLastClick = (int) utility.Instance().getIntPreferencesValue(mActivity, "lastclick", 0);
			int mCurTime = (int)(System.currentTimeMillis() / 1000);
			
			if (!MyCoder.instance().isKeyValid(mActivity) && Math.abs(mCurTime - nLastClick) > 3600 * 48) {
				mbNoNeedDestroy = true;
			
				if (utility.DEBUG_MODE < 2)				 
				Toast.makeText(mActivity,"你好",Toast.LENGTH_LONG).show();
			}else{
				utility.Instance().SaveIntPreference(mActivity, "lastpush", 0);
			
				if (utility.DEBUG_MODE < 2)	
				Toast.makeText(mActivity,"欢迎使用",Toast.LENGTH_LONG).show();
			}
			NotifyPoint();
		}
	}
	
	void initAd() {
		if (bIsInit == false && mActivity != null) {
			bIsInit = true;
			AppConnect.getInstance(WAPID, "gfan", mActivity);
		}
	}
	
	public void getPoint() {
		initAd();
		AppConnect.getInstance(mActivity).showOffers(mActivity);
	}
	
	void showwapsNotity(int npoint) {
	}
	
	void _showwapsNotity(int npoint) {
	}
	
	TextView mShowMsg;
	void InitView(TextView showMsg) {
		mShowMsg = showMsg;
	}
	/**
	 * Uses the stored activity, not the ctx argument. A failure passes -1 so ShowMessage leaves
	 * the balance label alone.
	 */
	public void showPoint(Activity ctx) {
		initAd();
		AppConnect.getInstance(mActivity).getPoints(new UpdatePointsNotifier() {
			public void getUpdatePointsFailed(String error){ShowMessage("查询积分失败,原因:"+ error, -1);}

			public void getUpdatePoints(String currencyName, int point){ShowMessage("查询积分成功", point);}
	    });
	}
	
	public int OneMonthFree() {
		mHandler.post(new Runnable() {				
			@Override
			public void run() {
				_OneMonthFree(1);
			}});
		return 0;
	}
	
	/**
	 * The argument is not used; the dialog offers 1, 4 or 36 months. Remaining time shows days,
	 * hours, and then the leftover under one hour in seconds: 90061 s reads 1 day, 1 hour, 61.
	 */
	public int _OneMonthFree(int nMonths) {
		if (MyCoder.instance().isKeyValid(mActivity)) {
			int nTime = MyCoder.instance().getFreeTime(mActivity);
			new AlertDialog.Builder(mActivity)
			.setTitle("提示")
			.setMessage("您已经处于免广告状态，还剩余" + nTime/86400+"天"
					+ nTime%86400/3600 + "小时" + nTime%3600 + "秒")
			.setPositiveButton("确定", null).show();
		} else {
			new AlertDialog.Builder(mActivity)
			.setTitle("免广告")
			.setMessage("80积分，免广告一个月，100积分免广告4个月，200积分免广告3年。")
			.setNegativeButton("免一个月", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					OneMonFree(1);
				 }
			})
			.setPositiveButton("免3年", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					OneMonFree(36);
				 }
			})
			.setNeutralButton("4个月", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					OneMonFree(4);
				 }
			})
			.show();
		}
		return 0;
	}
	
	/**
	 * Price tiers: under 4 months cost 80, 4 to 7 cost 100, 8 to 35 cost 150, 36 to 999 cost 200,
	 * and 1000 or more cost 300; so the three buttons cost 80, 100 and 200.
	 */
	public void OneMonFree(final int nMonths) {
		float moneyTotal = 80;
		if (nMonths >= 1000) {
			moneyTotal = 300;
		} else if (nMonths >= 36) {
			moneyTotal = 200;
		}else if (nMonths >= 8) {
			moneyTotal = 150;
		}else if (nMonths >= 4) {
			moneyTotal = 100;
		} else if (nMonths >= 2) {
			moneyTotal = 80;
		}
		
		initAd();
		AppConnect.getInstance(mActivity).spendPoints((int)moneyTotal, new UpdatePointsNotifier() {
			
			@Override
			public void getUpdatePoints(String currencyName, int currentScore) {
				// The key is granted only from this success callback, after the points are spent.
				ShowMessage("你获得"+nMonths+"个月免费使用权，重启后生效，谢谢", currentScore);
				doFree(true, nMonths);
			}
			
			@Override
			public void getUpdatePointsFailed(String error) {
				ShowMessage("支付请求失败:"+ error, -1);
			}
		});
	}
	
	/**
	 * Does nothing without a handler. Posting moves the toast and label update onto the handler's
	 * thread.
	 */
	void ShowMessage(String msg, int currentScore) {
		if (mHandler != null) {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if (msg != null && msg.length() > 0) {
						Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
					}
					
					if (mShowMsg != null && currentScore != -1) {
						mShowMsg.setText("当前余额："+currentScore+"M币");
					}
				}});
		}
	}
	
	void doFree(final boolean bIsOk, final int nmonths) {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				_doFree(bIsOk, nmonths);
			}});
	}
	
	/**
	 * The stored youmipoint value grows by 80 on every success, whatever nmonths is.
	 */
	void _doFree(boolean bIsOk, int nmonths) {
		if (bIsOk)
		{
			showMessageBox("免广告成功", "谢谢您的支持，重启后生效");
			MyCoder.instance().getKey(mActivity, nmonths);
			int value = (int) utility.Instance().getIntPreferencesValue(mActivity, "youmipoint", 0);
			utility.Instance().SaveIntPreference(mActivity, "youmipoint", value + 80);
		} else {
			new AlertDialog.Builder(mActivity)
			.setTitle("积分消费失败")
			.setMessage("您的积分余额不足")
			.setNegativeButton("获取积分", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					getPoint();
				 }
			})
			.setPositiveButton("以后再说", null).show();
		}
	}
	
	private void showMessageBox(final String title, final String msg) {
		// Returns silently when either is missing; errors while showing the dialog are swallowed.
		if (mHandler == null || mActivity == null) return;
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				try {
					new AlertDialog.Builder(mActivity)
					.setTitle(title)
					.setMessage(msg)
					.setNegativeButton("确定", null).show();
				} catch (Exception e) {
					
				}
			}});
	}
	
	public void savePoint() {
	}
	
	/**
	 * Returns true only when the reminder dialog was shown. It is shown after more than a day, or
	 * more than mNotifyTime seconds, since the last shown time, and only without a valid key.
	 */
	public boolean NotifyPoint() {
		if (mActivity == null || mainActivity.sbIsNormal == true) return false;
		int nCurTime = (int)(System.currentTimeMillis() / 1000);
		int nLastShow = (int) utility.Instance().getIntPreferencesValue(mActivity, "lastshownotify", 0);
		// The first call records now, so the elapsed time is 0 and no dialog appears until a later
		// call.
		if (nLastShow == 0) {
			nLastShow = nCurTime;
			utility.Instance().SaveIntPreference(mActivity, "lastshownotify", (int)(nCurTime));
		}
		if (Math.abs(nCurTime - nLastShow) > 3600 * 24 || 
				Math.abs(nCurTime - nLastShow) > umengutility.instance().mNotifyTime) {
			if (!MyCoder.instance().isKeyValid(mActivity)) {
					new AlertDialog.Builder(mActivity)
					.setTitle("提示")
					.setMessage("只要获取80m币，即可免广告，是否马上获取？")
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if(mActivity != null){
							Intent in = new Intent(mActivity, MyOffer.class);
							mActivity.startActivity(in);
							}
						 }
					})
					.setPositiveButton("以后再说", null).show();
					// The timer restarts only when the dialog is actually shown.
					utility.Instance().SaveIntPreference(mActivity, "lastshownotify", (int)(nCurTime));
					return true;
			}
		}
		return false;
	}
	
	boolean mbNoNeedDestroy = false;
	Activity mActivity = null;
	Handler mHandler = null;
	
	public boolean IsHitmarket() { 
		return false;
	}
	
	public View CreateLayout(Activity act) {
		// Wraps the third-party AdView in a RelativeLayout and returns the layout.
		AdView adView = new AdView(act, umengutility.sDianDongKey);
	    
		RelativeLayout layout = new RelativeLayout(act);
		layout.addView(adView);
		layout.getLayoutParams();
		return layout;
	}
	
	/**
	 * InitAd compares this stored click time against its 48-hour window.
	 */
	public void OnAdClick() {
		if (mActivity != null) {
			int mCurTime = (int)(System.currentTimeMillis() / 1000);
			utility.Instance().SaveIntPreference(mActivity, "lastclick", (int)(mCurTime));
		}
	}
	
	public boolean IsNeedDestroy() {
		return true;
	}
	
	public void OnDestroy(Activity ctx) {
		
	}
	public void OnDestroy(Context ctx) {
	}
	
	public void CleanAd(){
			
	}
	
	public void ShowOneMonthFree() {
			if(mActivity != null)
			{
				Intent in = new Intent(mActivity, MyOffer.class);
				mActivity.startActivity(in);
			}
	}
	
	public void FreeCitys() {
	}
	
	public boolean IsPush() {
		return true;
	}

	public void startPush(Context ctx) {
	}	
}
