/*
 * Opens the "url" extra in a WebView that fills the screen, with JavaScript and DOM storage
 * switched on, and makes Back walk the page history before it leaves the screen.
 */
package com.melnodex.oldboy.kuaixiu;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Shows the page of the "url" extra; links open in the same view. */
public class WebViewActivity extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // The page loads only after the settings and client are in place, so the first page
        // already runs with JavaScript, DOM storage and in-view navigation.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
