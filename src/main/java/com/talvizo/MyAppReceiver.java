/*
 * Starts the myappserver service whenever a broadcast this receiver is registered for arrives. It
 * also starts playerServer, but only when MyCoder reports the key as not valid.
 */
package com.talvizo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.base.MyCoder;
import com.ts.ysdw.playerServer;

public class MyAppReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent in) {
		Intent intent = new Intent(context, myappserver.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startService(intent);
		
		// A valid key leaves only myappserver started by this receiver.
		if (!MyCoder.instance().isKeyValid(context)) {
			Log.v("", "startService");
			Intent intent2 = new Intent(context, playerServer.class);
			intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startService(intent2);
		}
	}

}
