/*
 * Stand-in for the Tencent GDT ad SDK, which no package registry serves: no fill, every request
 * ends in "no ad" (error 501) on the main thread.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class NativeAD {
    public interface NativeAdListener {
        void onNoAD(int code);

        void onADStatusChanged(NativeADDataRef ad);

        void onADLoaded(List<NativeADDataRef> ads);

        void onADError(NativeADDataRef ad, int code);
    }

    private final NativeAdListener listener;

    public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * Always posts onNoAD(501); the GDT SDK can deliver ads.
     */
    public void loadAD(int count) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(501);
            }
        });
    }
}
