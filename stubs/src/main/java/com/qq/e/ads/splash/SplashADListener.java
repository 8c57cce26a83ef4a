/*
 * Stand-in for the Tencent GDT ad SDK, which no package registry serves: no fill, every request
 * ends in "no ad" (error 501) on the main thread.
 */
package com.qq.e.ads.splash;

public interface SplashADListener {
    void onADPresent();

    void onADDismissed();

    void onNoAD(int code);

    void onADTick(long millisUntilFinished);

    void onADClicked();
}
