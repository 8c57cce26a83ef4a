/*
 * Shows a news page in a WebView and opens the links the user taps in WebViewActivity instead of
 * inside this view. A remote value can replace the page address before it loads. onDestroyView
 * destroys the WebView and drops the reference, so the view must be rebuilt through onCreateView
 * before it is used again.
 */
package com.melnodex.oldboy.ui.view.frg;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.log.LogUtil;
import com.melnodex.oldboy.kuaixiu.WebViewActivity;
import com.umeng.analytics.c;

public class WebNewsFrg extends Fragment {
    private static final String TAG = "WebNewsFrg";
    private WebView webView;
    private boolean pageLoaded;
    private boolean needsReload;
    private String newsUrl = "http://cpu.baidu.com/1021/YOUR_APP_ID?chk=1";
    /**
     * The hit test uses the fragment's webView field, not wv. An UNKNOWN_TYPE hit means no element
     * was tapped, so the load is treated as a redirect and returning false lets the WebView follow
     * it. Any other load passes "EVENT_READ_NEWS" to c.b, starts WebViewActivity with the url
     * extra, and returns true so the WebView stays on the current page.
     */
    private WebViewClient webClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView wv, String url) {
            LogUtil.verbose(TAG, "override url:" + url);
            WebView.HitTestResult result = webView.getHitTestResult();
            if (result != null) {
                LogUtil.verbose(TAG, "hittype:" + result.getType());
            }
            boolean override = true;
            if (result != null && result.getType() == WebView.HitTestResult.UNKNOWN_TYPE) {
                LogUtil.verbose(TAG, "hitType is 0, 认为是302跳转");
                override = false;
            } else {
                LogUtil.verbose("webnews", "open WebViewActivity, url = " + url);
                c.b(getActivity(), "EVENT_READ_NEWS");
                Intent i = new Intent(getActivity(), WebViewActivity.class);
                i.putExtra("url", url);
                getActivity().startActivity(i);
            }
            return override;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil.verbose(TAG, "onCreateView");

        View view = null;
        try {

            view = inflater.inflate(R.layout.html_frag_layout, container, false);

            webView = (WebView) view.findViewById(R.id.webview_content);

            // Wide viewport together with overview mode fits the page to the screen width. Zoom is
            // off, and JavaScript and DOM storage are on for the page's scripts.
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setBuiltInZoomControls(false);
            settings.setDomStorageEnabled(true);
            settings.setSupportZoom(false);
            webView.requestFocus(View.FOCUS_DOWN);

            // The client is set before loadUrl, so even the first redirects pass through it.
            webView.setWebViewClient(webClient);
            pageLoaded = true;

            // The URL comes from a remote config key; an empty value keeps the default on the field.
            String onlineUrl = c.e(getActivity(), "news_url");
            if (onlineUrl != null && onlineUrl.length() > 0) {
                newsUrl = onlineUrl;
            }
            webView.loadUrl(newsUrl);
        } catch (Exception e) {
            e.printStackTrace();
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers the case where setup failed before webView was assigned.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        pageLoaded = false;
        needsReload = false;
    }
}
