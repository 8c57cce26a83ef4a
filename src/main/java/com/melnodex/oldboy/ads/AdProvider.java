package com.melnodex.oldboy.ads;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * ad sdk provider
 * for stream ad and splash ad
 */
public interface AdProvider {

    // get native ad, return an NativeAdItem or null
    NativeAdItem getNextAd();

    // check whether next stream ad has been ready or not.
    // if not ready, we need loadAd()
    boolean isAdReady(Activity activity);

    // call when you need to free provider's resource
    void clear();

    void loadAd(Activity activity);

    void showSplashAd(Activity activity, ViewGroup parent, AdListener listener);
}
