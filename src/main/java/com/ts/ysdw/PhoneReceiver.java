/*
 * Reports phone calls to the static mainActivity.s_MainActivity. An outgoing-call broadcast calls
 * OnCalling directly; any other action registers a PhoneStateListener with the TelephonyManager,
 * whose callbacks then call OnCalling or OnCallDown.
 */
package com.ts.ysdw;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class PhoneReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("action" + intent.getAction());
        // With no main activity alive the whole process exits here; System.exit does not return.
        if (mainActivity.s_MainActivity == null) {
            System.exit(0);
        }
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            System.out.println("拨出");
            if (mainActivity.s_MainActivity != null) {
                mainActivity.s_MainActivity.OnCalling();
                return;
            }
            return;
        }
        System.out.println("来电");
        TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
        tm.listen(this.listener, 32);
    }

    /**
     * Held per receiver object; each onReceive for an action other than an outgoing call registers
     * this same listener again.
     */
    PhoneStateListener listener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // State 0 calls OnCallDown and state 1 calls OnCalling, each only when the main
            // activity exists; state 2 only logs, and any other value does nothing.
            switch (state) {
                case 0:
                    utility.Log("", "挂断");
                    if (mainActivity.s_MainActivity != null) {
                        mainActivity.s_MainActivity.OnCallDown();
                        return;
                    }
                    return;
                case 1:
                    utility.Log("", "响铃:来电号码" + incomingNumber);
                    if (mainActivity.s_MainActivity != null) {
                        mainActivity.s_MainActivity.OnCalling();
                        return;
                    }
                    return;
                case 2:
                    utility.Log("", "接听");
                    return;
                default:
                    return;
            }
        }
    };
}
