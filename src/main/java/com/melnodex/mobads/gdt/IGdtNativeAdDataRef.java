package com.melnodex.mobads.gdt;

import android.view.View;

public interface IGdtNativeAdDataRef {
    String getTitle();

    String getImgUrl();

    String getDesc();

    boolean isAPP();

    void onClicked(View view);

    void onExposured(View view);
}
