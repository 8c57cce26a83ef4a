/*
 * Stand-in for the Tencent GDT ad SDK, which no package registry serves: no fill, every request
 * ends in "no ad" (error 501) on the main thread.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class SplashAD {
    /**
     * Always posts onNoAD(501); the GDT SDK can show an ad.
     */
    public SplashAD(Activity activity, ViewGroup container, String appId, String posId, final SplashADListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(501);
            }
        });
    }
}
