// Stand-in for the push SDK's entry point (com.igexin.slavesdk.MessageManager): initialize starts the
// push service stand-in, com.igexin.sdk.GexinMainService.
package com.igexin.slavesdk;

import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.GexinMainService;

public class MessageManager {
    private static MessageManager instance;

    public static synchronized MessageManager getInstance() {
        if (instance == null) {
            instance = new MessageManager();
        }
        return instance;
    }

    public void initialize(Context context) {
        context.startService(new Intent(context, GexinMainService.class));
    }
}
