/*
 * WebView client for a GexinSdkActivity that lets the WebView load every URL it navigates to.
 */
package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.igexin.sdk.GexinSdkActivity;

public final class WebViewActivityClient extends WebViewClient {
    final GexinSdkActivity activity;

    public WebViewActivityClient(GexinSdkActivity activity) {
        super();
        this.activity = activity;
    }

    @Override  // android.webkit.WebViewClient
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Returning false keeps loading inside this WebView.
        return false;
    }
}
