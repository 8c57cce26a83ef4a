/*
 * Pairs a tab's title with the Fragment shown under it.
 */
package com.melnodex.oldboy.ui.adapter;

import android.support.v4.app.Fragment;

public class TabInfo {
    public String title;
    public Fragment fragment;

    public TabInfo(String title, Fragment fragment) {
        this.title = title;
        this.fragment = fragment;
    }
}
