package com.melnodex.oldboy.ads;

public interface AdListener {
    void onAdPresented();
    void onAdDismissed();
    void onAdClicked();
    void onAdFailed(String reason);
}
