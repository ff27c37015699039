/*
 * Handles a broadcast by a utility.DEBUG_MODE switch: above 2 it starts the playerServer service
 * and returns, otherwise it logs and opens mainActivity; both intents carry the same added flag.
 */
package com.ts.ysdw;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (utility.DEBUG_MODE > 2) {
            Intent it = new Intent(context, playerServer.class);
            it.addFlags(268435456);
            context.startService(it);
            return;
        }
        System.out.println("收到广播");
        Intent it = new Intent(context, mainActivity.class);
        it.addFlags(268435456);
        context.startActivity(it);
    }
}
