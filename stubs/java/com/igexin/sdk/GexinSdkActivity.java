// Stand-in for the push SDK's web page activity (com.igexin.sdk.GexinSdkActivity): shows the address in
// its intent's data in a WebView, which keeps every link and goes back on the back key.
package com.igexin.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import unnamed.KeyBackListener;
import unnamed.WebViewActivityClient;

public class GexinSdkActivity extends Activity {
    private WebView webView;

    public static WebView d(GexinSdkActivity activity) {
        return activity.webView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.setWebViewClient(new WebViewActivityClient(this));
        webView.setOnKeyListener(new KeyBackListener(this));
        setContentView(webView);
        if (getIntent().getDataString() != null) {
            webView.loadUrl(getIntent().getDataString());
        }
    }
}
