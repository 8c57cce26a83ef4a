package com.melnodex.mobads.gdt;

public interface IGdtSplashAdListener {
    void onADDismissed();

    void onNoAD(int errorCode);

    void onADPresent();

    void onADClicked();
}
