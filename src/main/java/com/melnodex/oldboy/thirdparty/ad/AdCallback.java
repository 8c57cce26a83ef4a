package com.melnodex.oldboy.thirdparty.ad;

import com.melnodex.oldboy.ads.NativeAdItem;

/** What an ad view is told once its ad is fetched. */
public interface AdCallback {
    void showAd(NativeAdItem ad);

    /**
     * Gets the source whose ad could not be fetched.
     */
    void onAdError(int adSource);
}
