/*
 * Contract for a banner ad view: loading, refresh rate, listener and teardown.
 */
package com.melnodex.mobads.gdt;

import android.view.View;

public interface IGdtBannerView {

    View getView();

    void loadAD();

    void setRefresh(int rate);

    void destroy();

    void setAdListener(IGdtBannerADListener adListener);

}
