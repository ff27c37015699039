/*
 * Singleton that starts the MessageManager push SDK on a repeating timer driven by its own
 * main-thread Handler. InitPush keeps the first context and runs the MyCoder key check. startPush
 * posts message 1 after 6 s, and each handled message reposts itself and calls _startPush with the
 * stored context. OnDestroy cancels pending messages and clears the handler and context, so the
 * cycle stops.
 */
package com.talvizo;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.base.MyCoder;
import com.igexin.slavesdk.MessageManager;
import com.ts.ysdw.utility;

public class dypush {
	/**
	 * Created lazily by instance() with no synchronization, so calls are expected from one thread.
	 */
	static dypush _instance=null;
	
    Context  mActivity;
    
    final int pointtofree=50;
    
    Handler mHandler=new Handler(){
    	
    	@Override
	   	public void handleMessage(Message msg) {
			super.handleMessage(msg);
		    if (msg.what==1){
		    	// Reposting before the work keeps the cycle running every 1000 s (1000*1000 ms)
		    	// until message 1 is removed.
		    	mHandler.sendEmptyMessageDelayed(1,1000*1000);
		    	if (mActivity!=null){
		    		_startPush(mActivity);
		    	}
		    }
	   	}
    };
    
    public static dypush instance(){
    	if (_instance==null)
    		_instance=new dypush();
    	
    	return _instance;
    }
    
    public void InitPush(Context ctx){

        // Only the first context is kept; later calls do not replace it.
        if (mActivity==null)
           mActivity=ctx;
        
        // After OnDestroy this creates a plain Handler with no handleMessage override, so message
        // 1 posted later is not acted on.
        if (mHandler==null)
        	mHandler=new Handler();
		
		MyCoder.instance().isKeyValid(ctx);
    }
    
  
    public void OnAdClick(){
    	
    	if (mActivity!=null){  		
			// Stored as whole seconds since the epoch, truncated to int.
			int mCurTime=(int)(System.currentTimeMillis()/1000);
        	utility.Instance().SaveIntPreference(mActivity,"lastclick", mCurTime);
    		
    	}
    	
    }
    
    boolean mbNoNeedDestroy=false;
    
    public boolean IsNeedDestroy() {
    	return true;
    }
  
 
    public void _startPush(Context ctx) {
    	
		// The SDK is initialized, and the debug toast shown, only when isKeyValid returns false.
		if (!MyCoder.instance().isKeyValid(ctx)) {
	    	if (utility.DEBUG_MODE<2)
	   		  Toast.makeText(ctx, "startdy!", 1).show();
    	  
		 // 初始化 SDK
	    	MessageManager.getInstance().initialize(ctx);
		}
	}
	
    public void startPush(Context ctx) {
    	if (mHandler!=null){
    		mHandler.sendEmptyMessageDelayed(1,1000*6);
    	}
    }
    
	public void OnDestroy(Context ctx) {
		
		if (mHandler!=null){		
		    mHandler.removeMessages(1);
		}
		// With the handler null, startPush does nothing until InitPush creates a new one.
		mHandler = null;
		mActivity=null;
		
	}
	

}
