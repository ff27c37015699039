/*
 * Builds a banner area that holds up to three ad containers (a QQ slot, an "other" slot that may
 * hold a YoumiAd layout, and a Vpon slot) and rotates which one is visible. InitAdview2 reads
 * stored preferences, picks the ad keys and builds the containers. A Handler tick every
 * CHANGADTIME ms calls ChangeAdView, which uses per-slot tick counters to switch slots and
 * ReSize1/ReSize to keep the slots at one shared height. OnPause/OnResume gate the rotation
 * through mbIsActivity, and onDestroy removes the pending tick messages.
 */
package com.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.adview.AdViewInterface;
import com.adview.AdViewLayout;
import com.base.MyCoder;
import com.base.umengutility;
import com.talvizo.YoumiAd;
import com.mobclick.android.MobclickAgent;
import com.ts.cjjz.R;
import com.ts.ysdw.mainActivity;
import com.ts.ysdw.utility;

public class localAdView extends LinearLayout{
	
	/**
	 * The cast in both constructors requires an Activity context; any other Context throws
	 * ClassCastException.
	 */
	Activity m_context=null;
	public static final int LAYOUT_MIN=0;
	public static final int LAYOUT_TOP=1;
	public static final int LAYOUT_BOOTOM=2;
	int mnLayout=LAYOUT_MIN;
	boolean mbIsMainActivity=false;
	float mfdensity=1.0f;
	/**
	 * Pixel height given to the "other" container when it holds the YoumiAd layout; it is set from
	 * the screen density in the first constructor.
	 */
	int mnsuitableHeight=75;
	ViewGroup mLocalAdview=null;
	LinearLayout mQQLinearLayout=null;
	LinearLayout mLinearLayout=null;
	View mQQadView=null;
	ViewGroup mAdViewLayout=null;
	View mOtherAdview=null;
	AdViewLayout mVponAdview=null;
	LinearLayout mVponLinearLayout=null;
	
	LinearLayout mBottomAdLayout=null;
	
	boolean mbIsShowQQFirst=false;
	int CHANGADTIME=1000;
	boolean mbIsAtBt=false;
	int mQQAdShowTime=0;
	int mOtherAdShowTime=0;
	int mVponAdShowTime=0;
	boolean m_bHasShowOther=false;
	boolean m_bHasShowVpon=false;
	boolean m_bHasShowAirAd=false;
	boolean m_bShowAirVponOnce=false;
	int mAdShowState=1;//1:qq 2:other 3:vpon
	int nNoAdCount=0;
	boolean mbIsActivity=false;
	/**
	 * Shared minimum height for all slots, computed by ReSize1 and applied by ReSize.
	 */
	int mnMaxAdvieHeight=0;
	/**
	 * Counts ticks since mnMaxAdvieHeight last grew; after 60 such ticks the height may shrink.
	 */
	int mMinCount=0;
	boolean mbIsQQIn=false;
	/**
	 * Time in ms when the outer layout height was last clamped or released, used to release it at
	 * most once per 30 s.
	 */
	long mnLastSetTime=0;
	boolean mbIsShowqq=false;
	public localAdView(Context context,int bgImg, int nLayout, boolean bIsMain) {
		super(context);
		mbIsMainActivity=bIsMain;
		m_context=(Activity)context;
		mBgImg=bgImg;
		mnLayout=nLayout;
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		mfdensity=dm.density;
		
		// Density buckets: for example, density 2.0 falls through to 100 px, and 0.75 gives 38 px.
		if(mfdensity<=0.75){
			mnsuitableHeight=38;
		}else if(mfdensity<=1){
			mnsuitableHeight=50;
		}else if(mfdensity<=1.5){
			mnsuitableHeight=75;
		}else{
			mnsuitableHeight=100;
		}
		setView();
		
	}
	
	
	/**
	 * Used when inflated from XML: mnLayout stays LAYOUT_MIN, mBgImg stays 0 and mnsuitableHeight
	 * keeps its default of 75.
	 */
	public localAdView(Context context,AttributeSet attrs){
		super(context, attrs);
		m_context=(Activity)context;
		setView();
	}
	
	
	
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			case MSG_CHANGEADVIEW:
				// A rate of -1 marks the delay window after first start; once more than
				// MaxDelayTime seconds have passed, InitAdview2 is rerun so the stored rate
				// applies.
				if(bNeedReset&&(nshowddrate==-1)){
					mnstarttime=utility.Instance().getIntPreferencesValue(m_context,
							"startup",0);
					if(Math.abs(System.currentTimeMillis()/1000-mnstarttime)>MaxDelayTime){
						bNeedReset=false;
						InitAdview2();
						// As below: the invalid-key path of InitAdview2 posts the next tick itself.
						break;
					}
				}else{
					// When the default rate is in use, a newly stored "showddrate" that differs
					// triggers a rebuild instead of a normal tick.
					if((defaulrate==nshowddrate)&&(nshowddrate!=-1)){
						int newrate=utility.Instance().getIntPreferencesValue(m_context,
								"showddrate",defaulrate);
						if(newrate!=nshowddrate){
							utility.Log("", "reinit InitAdview2");
							InitAdview2();
							break;
						}
					}
					
				}
				ChangeAdView();
				
				// Reposting here keeps the loop alive; the branches above that break skip this
				// repost.
				if(mHandler!=null){
					mHandler.sendEmptyMessageDelayed(MSG_CHANGEADVIEW, CHANGADTIME);
				}
				break;
			}
		};
	};
	
	static final int MSG_CHANGEADVIEW=20;
	
	void setView(){
	   LayoutInflater.from(m_context).inflate(R.layout.localadview, this);		
	   mLocalAdview=(ViewGroup)findViewById(R.id.adview);
	   InitAdview2();
	}
	

	
	
	/**
	 * Computes the shared slot height. The tallest of the QQ and other ads is capped at 82, or at
	 * QQ height + 5 when QQ has content. For example, other 120 and QQ 60 give 82, then min(65,
	 * 82) = 65. The height grows at once, but shrinks only after more than 60 ticks without
	 * growth.
	 */
	void ReSize1(){
		int nMax=Math.max(mOtherAdview.getHeight(),mQQadView.getHeight());
		mVponAdview.getHeight();
		int nHeightLimit=82;
		if(nMax>nHeightLimit){
			nMax=nHeightLimit;
			if(mQQadView.getHeight()>0){
				nMax=Math.min(mQQadView.getHeight()+5,nMax);
				mbIsQQIn=true;
			}
			nMax=Math.min(nHeightLimit, nMax);
			mnMaxAdvieHeight=nMax;
		}
		if(nMax>mnMaxAdvieHeight){
			mnMaxAdvieHeight=nMax;
			mMinCount=0;
		}else{
			mMinCount++;
			if(mMinCount>60){
				mnMaxAdvieHeight=nMax;
			}
		}
		if(mnMaxAdvieHeight>0){
			int maxAdHeight=getMaxAdHeight();
			mnMaxAdvieHeight=Math.min(mnMaxAdvieHeight,maxAdHeight);
			mAdViewLayout.setMinimumHeight(mnMaxAdvieHeight);
		}
		else{
			mAdViewLayout.setMinimumHeight(0);
		}
	}
	/**
	 * Applies the shared height to each slot that has content. With mbIsAtBt, a shorter ad is
	 * pushed down by the difference, and halved unless the layout is LAYOUT_BOOTOM: a shared
	 * height of 75 and an ad of 50 give a top margin of 25, or 12 when centred. The QQ margin is
	 * never halved.
	 */
	void ReSize(){
		
		if(mOtherAdview.getHeight()>0){
			mLinearLayout.setMinimumHeight(mnMaxAdvieHeight);
			mLinearLayout.setBackgroundColor(mnBgColor);
			if(mbIsAtBt){
				LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)mOtherAdview.getLayoutParams();
				lp.topMargin=mnMaxAdvieHeight-mOtherAdview.getHeight();
				if(mnLayout!=localAdView.LAYOUT_BOOTOM){
					lp.topMargin/=2;
					
				}
				mOtherAdview.setLayoutParams(lp);
			}
			
		}else{
			mLinearLayout.setMinimumHeight(0);
		}
		
		
		if(mVponAdview.getHeight()>0){
			mVponLinearLayout.setMinimumHeight(mnMaxAdvieHeight);
			mVponLinearLayout.setBackgroundColor(mnBgColor);
			if(mbIsAtBt){
				LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)mVponAdview.getLayoutParams();
				lp.topMargin=mnMaxAdvieHeight-mVponAdview.getHeight();
				if(mnLayout!=localAdView.LAYOUT_BOOTOM){
					lp.topMargin/=2;
				}
				mVponAdview.setLayoutParams(lp);
			}
		}else{
			mVponLinearLayout.setMinimumHeight(0);
		}
		
		if(mQQadView.getHeight()>0){
			if(mBgImg==0){
				mQQLinearLayout.setMinimumHeight(mnMaxAdvieHeight);
			}
			
			if(mbIsAtBt){
				LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)mQQadView.getLayoutParams();
				lp.topMargin=mnMaxAdvieHeight-mQQadView.getHeight();
				mQQadView.setLayoutParams(lp);
			}
		}else{
			mQQLinearLayout.setMinimumHeight(0);
		}
	}
	
	/**
	 * Never returns less than 40, whatever mainActivity reports.
	 */
	int getMaxAdHeight(){
		int maxAdHeight=mainActivity.getMaxAdHeight();
		return Math.max(40,maxAdHeight);
	}
	
	/**
	 * One rotation tick. It returns while paused and while any of the checked views are unset.
	 */
	void ChangeAdView(){
		if(mbIsActivity==false)
			return;
		if(!(((mOtherAdview!=null)&
				(mLinearLayout!=null)&
				(mQQLinearLayout!=null)&
				(mVponAdview!=null))))
			return;
			
		boolean bHasAir=false;
		if(mOtherAdview.getHeight()>0){
			bHasAir=true;
		}
		boolean bHasQQ=false;
		if(mQQadView!=null){
			if(mQQadView.getHeight()>0){
				bHasQQ=true;
			}
		}
		boolean bHasVpon=false;
		boolean bIsHightLevel=IsHightLevel();
		// On API levels below 14, Vpon counts as available if it has height, or if it has been
		// showing for fewer than 10 ticks.
		if(!bIsHightLevel){
			
			if((mVponAdview.getHeight()>0)||(mAdShowState==3&&
					mVponAdShowTime<10)){
				bHasVpon=true;
			}
		}
		ViewGroup.LayoutParams lp;
		ViewGroup.LayoutParams lp1;
		// Any Vpon height below 90 also marks it available and lets its container wrap. A taller
		// Vpon container is clamped to the QQ height, or to 50 when QQ is empty.
		if(mVponAdview.getHeight()<90){
			if((mVponAdview.getHeight()>0)||(mAdShowState==3&&
					mVponAdShowTime<10)){
				bHasVpon=true;
			}
			lp=mVponLinearLayout.getLayoutParams();
			lp.height=ViewGroup.LayoutParams.WRAP_CONTENT;
			mVponLinearLayout.setLayoutParams(lp);
		}else{
			lp1=mVponLinearLayout.getLayoutParams();
			if(mQQadView.getHeight()>0){
				lp1.height=mQQadView.getHeight();
			}else{
				lp1.height=50;
			}
			
			mVponLinearLayout.setLayoutParams(lp1);
		}
		
		ReSize1();
		ReSize();
		// Switch to Vpon when it is available, not already shown since the last reset, and another
		// slot has shown for more than 15 ticks, or for more than 10 before the first Vpon
		// showing. For example, QQ at 11 ticks with Vpon never yet shown switches.
		if((mAdShowState!=3)&&bHasVpon
				&&!m_bHasShowVpon
				&&((mQQAdShowTime>15)||(mOtherAdShowTime>15)
						||(!m_bShowAirVponOnce&&((mQQAdShowTime>10)||(mOtherAdShowTime>10)))
						)){
			utility.Log("", "mAdShowState=3 ");
			mOtherAdShowTime=0;
			mVponAdShowTime=0;
			mQQAdShowTime=0;
			mAdShowState=3;
			m_bHasShowVpon=true;
			m_bShowAirVponOnce=true;
			mVponLinearLayout.setVisibility(View.VISIBLE);
			mLinearLayout.setVisibility(View.INVISIBLE);
		  }else if((mAdShowState!=2)&&bHasAir&&
				!m_bHasShowOther
				&&((mQQAdShowTime>15)||(mVponAdShowTime>15)
						||(!m_bHasShowAirAd&&((mQQAdShowTime>10)||(mVponAdShowTime>10)))
						)){
			utility.Log("", "mAdShowState=2 ");
			m_bHasShowAirAd=true;
			mVponAdShowTime=0;
			mOtherAdShowTime=0;
			mQQAdShowTime=0;
			mAdShowState=2;
			m_bHasShowOther=true;
			if(mLinearLayout.getParent()==null)
				mAdViewLayout.addView(mLinearLayout);
			mLinearLayout.setVisibility(View.VISIBLE);
		}else if((mAdShowState!=1)&&(((mOtherAdShowTime>15)||(mVponAdShowTime>15))
				&&bHasQQ)){
			utility.Log("", "mAdShowState=1 ");
			mVponAdShowTime=0;
			mOtherAdShowTime=0;
			mQQAdShowTime=0;
			mAdShowState=1;
			mVponLinearLayout.setVisibility(View.INVISIBLE);
			
			mLinearLayout.setVisibility(View.INVISIBLE);
		
		}else if((mAdShowState!=1)&&(!bHasAir&&!bHasVpon&&bHasQQ)){
			utility.Log("", "mAdShowState=1 ");
			mVponAdShowTime=0;
			mOtherAdShowTime=0;
			mQQAdShowTime=0;
			mVponLinearLayout.setVisibility(View.INVISIBLE);
			mLinearLayout.setVisibility(View.INVISIBLE);
			mAdShowState=1;
		}
		
		if(mQQAdShowTime>16){
			if(bHasAir==false)
				mLinearLayout.setVisibility(View.INVISIBLE);
		}
		
	
		if(mAdShowState==1){
			mQQAdShowTime++;
		}else if(mAdShowState==2){
			mOtherAdShowTime++;
		}else if(mAdShowState==3){
			mVponAdShowTime++;
		}
		// After QQ has shown for more than 10 ticks, the shown-once flags clear, so the other
		// slots can take a turn again.
		if(mQQAdShowTime>10){
			m_bHasShowOther=false;
			m_bHasShowVpon=false;
		}
		ReSize();
		int nMax=0;
		if(mQQadView!=null){
			nMax=mQQadView.getHeight();
		}
		if(mOtherAdview!=null){
			nMax=Math.max(mOtherAdview.getHeight(),nMax);
		}
		if(mVponAdview!=null){
			nMax=Math.max(nMax,mVponAdview.getHeight());
		}
		int maxAdHeight=getMaxAdHeight();
		// Clamp the outer area when the tallest ad reaches the limit + 10. With a limit of 40 and
		// an ad of 60, the height is fixed at 50; otherwise the clamp is released to WRAP_CONTENT
		// after 30 s.
		if(nMax>=(maxAdHeight+10)){
			lp=mAdViewLayout.getLayoutParams();
			lp.height=maxAdHeight+10;
			mAdViewLayout.setLayoutParams(lp);
			mnLastSetTime=System.currentTimeMillis();
		}else{
			if(Math.abs(System.currentTimeMillis()-mnLastSetTime)>30*1000){
				mnLastSetTime=System.currentTimeMillis();
				lp1=mAdViewLayout.getLayoutParams();
				lp1.height=ViewGroup.LayoutParams.WRAP_CONTENT;
				mAdViewLayout.setLayoutParams(lp1);
			}
		}
	}
	
	public void onDestroy(){
		// The handler has no case for MSG_TIMER, so delivering it does nothing beyond the base
		// handler.
		mHandler.removeMessages(MSG_TIMER);
		mHandler.removeMessages(MSG_CHANGEADVIEW);
	}
	
	/**
	 * Only stops the rotation in ChangeAdView; ticks keep being posted.
	 */
	public void OnPause(){
		mbIsActivity=false;
	}
	
	public void OnResume(){
		mbIsActivity=true;
	}
	
	/**
	 * InitAdview2 overwrites both keys, and the constructor already ran it, so only bgcolor takes
	 * effect, and only on a later InitAdview2 run.
	 */
	public void SetKey(String StrVponKey,String StrAirAdKey,int bgcolor){
		mStrVponKey=StrVponKey;
		mStrAirAdKey=StrAirAdKey;
		mbgColor=bgcolor;
	}
	

	final static int MSG_TIMER=16;
	
	int mBgImg=0;
	
	String mStrVponKey="";
	String mStrAirAdKey="";
	String mStrQQKey="";
	
	int mbgColor=0xffffffff;
	
	/**
	 * Parses the deprecated string SDK field; true for API level 14 and above.
	 */
	public static boolean IsHightLevel(){
		return (Integer.parseInt(Build.VERSION.SDK) >= 14);
	}
	
	/**
	 * Percentage chance (compared with millis % 100, so 0..99) of using the YoumiAd layout: -1
	 * never shows it and 102 always does.
	 */
	int nshowddrate=100;
	int defaulrate=101;
	boolean bisShowDDAd=false;
	boolean bisDomoOnly=false;
	int mnstarttime=0;
	boolean bNeedReset=true;
	/**
	 * Seconds after first start during which the stored rate is overridden.
	 */
	int MaxDelayTime=200;
	/**
	 * Rebuilds every slot from preferences and keys. It returns before building anything if the
	 * adview container is missing or if MyCoder reports the key as valid.
	 */
	public void InitAdview2(){
		if(mainActivity.sbIsAndroid&&umengutility.sIsfor91){
			umengutility.sIsfor91=true;
		}else{
			umengutility.sIsfor91=false;
		}
		if(mainActivity.sbIsGfan){
			MaxDelayTime=1000;
		}
		bisShowDDAd=false;
		if(!mainActivity.sbIsHimarket){
			defaulrate=0;
		}
		nshowddrate=utility.Instance().getIntPreferencesValue(m_context,
				"showddrate",defaulrate);
		mnstarttime=utility.Instance().getIntPreferencesValue(m_context,
				"startup",0);
		// The first run stores the current time in seconds as the start time.
		if(mnstarttime==0){
			mnstarttime=(int)(System.currentTimeMillis()/1000);
			utility.Instance().SaveIntPreference(m_context, "startup",mnstarttime);
		}
		
		// within the delay window after first start the rate is overridden
		if(Math.abs(System.currentTimeMillis()/1000-mnstarttime)>MaxDelayTime){
		}
		else{
			if(!umengutility.sIsfor91){
				nshowddrate=-1;
			}
			else{
				nshowddrate=102;
			}
		}
		mStrVponKey="YOUR_ADVIEW_KEY_1";
		mStrAirAdKey="";
		mStrQQKey="YOUR_ADVIEW_KEY_2";
		if(mainActivity.sbIsAndroid&&!umengutility.sIsfor91){
			int domoonly=utility.Instance().getIntPreferencesValue(m_context, "domoonly",0);
			// With the default stored value of 0, any non-negative version code enters QQ-only
			// mode.
			if(mainActivity.sVersionCode>=domoonly){
				mStrVponKey="";
				mStrAirAdKey="";
				mStrQQKey="YOUR_ADVIEW_KEY_1";
				bisDomoOnly=true;
			}
		}
		mbIsShowqq=umengutility.instance().IsShowqq();
		mbIsShowqq=true;
	
		if(mQQLinearLayout!=null){
			mQQLinearLayout.removeAllViews();
		}
		mbIsActivity=true;
		mLinearLayout=new LinearLayout(m_context);
		mQQLinearLayout=new LinearLayout(m_context);
		mVponLinearLayout=new LinearLayout(m_context);
		mBottomAdLayout=new LinearLayout(m_context);
		mAdViewLayout=(ViewGroup)findViewById(R.id.adview);
		if(mAdViewLayout==null)
			return;
		mAdViewLayout.removeAllViews();
		// The timer and tick messages are posted before the autoboot check, so rotation ticks
		// continue even if that check returns early.
		if(!MyCoder.instance().isKeyValid(m_context)){
			mHandler.sendEmptyMessageDelayed(MSG_TIMER, 1000);
			mHandler.sendEmptyMessageDelayed(MSG_CHANGEADVIEW, CHANGADTIME);
			mQQadView=null;
			mOtherAdview=null;
			mVponAdview=null;
			if(!bisDomoOnly){
				View AdView=YoumiAd.instance().CreateLayout(m_context);
				// For example, a rate of 50 and millis ending in 37 use YoumiAd, since 37 < 50. At
				// rate 99 or above the QQ key is cleared, and above 100 the Vpon key is cleared as
				// well.
				if(System.currentTimeMillis()%100<nshowddrate){
					if(AdView!=null){
						mOtherAdview=AdView;
						if(nshowddrate>=99){
							mStrQQKey="";
						}
						if(nshowddrate>100){
							mStrVponKey="";
						}
					}
				}
			}
			
			if(utility.DEBUG_MODE<2){
				int flag=0;
				flag=utility.Instance().getIntPreferencesValue(m_context,"autoboot",0);
				if(flag==1){
					return;
				}
			}
			if(mQQadView==null){
				mQQadView=new AdViewLayout(m_context, mStrQQKey);
			}
			String strVpon=mStrVponKey;
			String strAirAd=mStrAirAdKey;
			mQQLinearLayout.addView(mQQadView);
			mVponAdview=new AdViewLayout(m_context, strVpon);
			if(mOtherAdview==null){
				bisShowDDAd=false;
				mOtherAdview=new AdViewLayout(m_context, strAirAd);
			}else{
				bisShowDDAd=true;
			}
			mVponAdview.setAdViewInterface(adListen);
				if(mQQadView!=null){
					if(mQQadView instanceof AdViewLayout)
						((AdViewLayout)mQQadView).setAdViewInterface(adListen);
				}
			// The background-image color is applied only to the QQ view; mnBgColor is then
			// replaced by mbgColor for every other container.
			if(mBgImg!=0){
				mnBgColor=0xffefbf60;
			}
			if(mQQadView!=null){
				
				mQQadView.setBackgroundColor(mnBgColor);
			}
			mnBgColor=mbgColor;
			
			// The add order fixes the stacking inside adview: bottom, QQ, Vpon, then other.
			mAdViewLayout.addView(mBottomAdLayout);
			mAdViewLayout.addView(mQQLinearLayout);
			mQQLinearLayout.setBackgroundColor(mnBgColor);
			mVponLinearLayout.setBackgroundColor(mnBgColor);
			mOtherAdview.setBackgroundColor(mnBgColor);
			mVponAdview.setMinimumHeight(0);
			mVponAdview.setBackgroundColor(mnBgColor);
			mLinearLayout.setBackgroundColor(mnBgColor);
			
			mVponLinearLayout.addView(mVponAdview);
			mLinearLayout.addView(mOtherAdview);
			mAdViewLayout.addView(mVponLinearLayout);
			mAdViewLayout.addView(mLinearLayout);
			if(bisShowDDAd){
				if(mLinearLayout!=null){
					// Layout params exist only after addView, so sizing the YoumiAd container
					// happens after it is attached.
					ViewGroup.LayoutParams lp=mLinearLayout.getLayoutParams();
					if(lp!=null){
						lp.height=mnsuitableHeight;
						mLinearLayout.setLayoutParams(lp);
					}
						
				}
				
			}

			// On API 14+ the Vpon container is hidden with GONE.
			if(IsHightLevel()){
				mVponLinearLayout.setVisibility(View.GONE);
			}
			mAdViewLayout.invalidate();
			
		}
		
	}
	
	/**
	 * Attached to the QQ and Vpon views only; a click records the "qqclick" event and notifies
	 * both umeng and Youmi.
	 */
	AdViewInterface adListen = new AdViewInterface() {
        public void onClickAd() {
        	MobclickAgent.onEvent(m_context, "qqclick");
            umengutility.instance().OnAdClick();
            YoumiAd.instance().OnAdClick();
        }

        public void onDisplayAd() {
            
        }
 
    };
 
    /**
     * Working background color; InitAdview2 sets it from mbgColor.
     */
    int mnBgColor=0xff336666;
}
