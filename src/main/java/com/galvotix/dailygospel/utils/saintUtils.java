/*
 * A WebViewClient for the saint page. Because shouldOverrideUrlLoading calls view.loadUrl(url) and
 * returns true, every link the page follows opens in the same WebView rather than in another app.
 */
package com.galvotix.dailygospel.utils;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the saint's page, and the links followed from it, in the app's WebView.
 */
public class saintUtils extends WebViewClient {

    /**
     * Made with the page's URL; SaintOfTheDay hands the same URL to shouldOverrideUrlLoading to start it.
     */
    public saintUtils(String url) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
