/*
 * Contract for loading a given count of native ads, with a settable browser type and
 * download-confirmation policy, each an enum declared here.
 */
package com.melnodex.mobads.gdt;

public interface IGdtNativeAd {


    void setBrowserType(BrowserType browserType);

    void setDownAPPConfirmPolicy(DownAppConfirmPolicy downAppConfirmPolicy);

    /**
     * @param count ad list/pos count
     */
    void loadAD(int count);

    enum BrowserType {
        Default, Inner, Sys;
    }

    enum DownAppConfirmPolicy {
        Default, NOConfirm;
    }


}
