/*
 * Service that asks MyPush to show an app recommendation when created and stops itself at once if
 * that returns false. onBind returns null, so it can only be started, not bound.
 */
package com.talvizo;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

public class myappserver extends Service {
    Context mContext=null;
    Handler mHandler=new Handler();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
    public void onCreate() {
	    Log.v("", "onCreate myappserver");
	    mContext=this;
	    if (!MyPush.instance().showAppRecommendation(this)){
	    	Log.v("", "onCreate stopSelf");
	    	// This stop does not cancel the delayed stop posted below, which is still scheduled.
	    	stopSelf();
	    }
	    // The service stops after ten hours (3600*1000*10 ms), even when showAppRecommendation
	    // succeeded.
	    mHandler.postDelayed(new Runnable(){

			@Override
			public void run() {
			  stopSelf();		
			}			
	    	
	    }, 3600*1000*10);
	}
}
