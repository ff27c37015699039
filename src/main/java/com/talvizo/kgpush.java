/*
 * Singleton with the same layout as dypush, but every push method is empty. Only the Handler and
 * OnDestroy have behavior. No method here posts message 1, so the repeat in handleMessage runs
 * only once something posts it.
 */
package com.talvizo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class kgpush {
	static kgpush _instance=null;
	
    Context  mActivity;
    
    final int pointtofree=50;
    
    Handler mHandler=new Handler(){
    	
    	@Override
	   	public void handleMessage(Message msg) {
			super.handleMessage(msg);
		    if (msg.what==1){
		    	// 60*1000*5 ms gives 5 minutes between runs; _startPush is empty, so each run only
		    	// reschedules.
		    	mHandler.sendEmptyMessageDelayed(1,60*1000*5);
		    	if (mActivity!=null){
		    		_startPush(mActivity);
		    	}
		    }
    	}
    };
    
    public static kgpush instance(){
    	if (_instance==null)
    		_instance=new kgpush();
    	
    	return _instance;
    }
    
   
    public void InitPush(Context ctx){
    }
    
  
    public void OnAdClick(){
    	
    }
    
    boolean mbNoNeedDestroy=false;
    
    public boolean IsNeedDestroy() {
    	// Returns true regardless of any field.
    	return true;
    }
  
 
    public void _startPush(Context ctx) {
	
	}
	
	public void showkuzai(Activity activity) {
		
	}
	
	
    public void startPush(Context ctx) {

    }
    
	public void OnDestroy(Context ctx) {
		
		if (mHandler!=null){		
		    mHandler.removeMessages(1);
		}
		// Messages are removed before the handler is cleared, so no queued message reaches it
		// afterwards.
		mHandler = null;
		mActivity=null;
		
	}
	

}
