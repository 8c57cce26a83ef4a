/*
 * Builds a plain-text send intent from the title and text and opens the system chooser, titled
 * with the same title; the overload that takes a SHARE_MEDIA target goes through the same chooser.
 */
package com.melnodex.oldboy.thirdparty.share;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Shares through the system share chooser; the text carries the link.
 */
public class ShareManager {
    private static final ShareManager INSTANCE = new ShareManager();

    public static ShareManager getInstance() {
        return INSTANCE;
    }

    public void share(Activity activity, String title, String text, String imageUrl, String url) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(send, title));
    }

    /**
     * The chosen platform does not narrow the chooser, so the user still picks the app.
     */
    public void share(Activity activity, String title, String text, String imageUrl, String url, SHARE_MEDIA media) {
        share(activity, title, text, imageUrl, url);
    }
}
