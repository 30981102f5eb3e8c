/*
 * Shows a page in a WebView, with the title and address both taken from the launching intent's
 * "title" and "url" extras. The base class calls setView before setData, so webView is bound
 * before it is used. The screen opts out of the return-from-background splash ad.
 */
package com.calbevik.common.activity;

import android.graphics.Color;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calbevik.common.R;
import com.calbevik.common.base.BaseActivity;

/**
 * A web page with the "title" extra in the title bar, loading the "url" extra.
 */
public class WebActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected int setLayout() {
        return R.layout.activity_web;
    }

    @Override
    protected void setView() {
        webView = fvbi(R.id.webview1);
        setBack();
    }

    @Override
    protected void setData() {
        setTitle(getIntent().getStringExtra("title"), Color.parseColor("#000000"));
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a client, tapping a link would leave this WebView for an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void setClick() {
    }

    @Override
    protected boolean isShowAd() {
        return false;
    }

    @Override
    protected String getPlacementId() {
        return "";
    }

    @Override
    protected String getScenarioId() {
        return "";
    }
}
