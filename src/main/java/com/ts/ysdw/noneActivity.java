package com.ts.ysdw;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity that closes itself as soon as it is created.
 */
public class noneActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing in onCreate means no layout is shown.
        finish();
    }
    
    
    
}
