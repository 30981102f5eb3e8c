/*
 * Lazily created singleton that prepares a caller's WebView for a link: JavaScript is switched on,
 * link taps stay inside the view, and the url loads at once. It keeps no state between calls, so
 * one instance serves any number of views.
 */
package com.calbevik.common.ad.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebAdUtil {
    private static WebAdUtil instance;

    public static WebAdUtil getInstance() {
        if (instance == null) {
            instance = new WebAdUtil();
        }
        return instance;
    }

    /**
     * Opens the promote link inside the given WebView.
     */
    public void initWebView(WebView webView, Context context, DisplayMetrics dm, String url, String appId, String channel, String appName) {
        webView.getSettings().setJavaScriptEnabled(true);
        // With a client set, links open in this WebView instead of a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
