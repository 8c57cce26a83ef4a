/*
 * Stand-in for the Tencent GDT ad SDK, which no package registry serves: no fill, every request
 * ends in "no ad" (error 501) on the main thread.
 */
package com.qq.e.ads.nativ;

import android.view.View;

public interface NativeADDataRef {
    String getTitle();

    String getImgUrl();

    String getDesc();

    boolean isAPP();

    void onClicked(View view);

    void onExposured(View view);
}
