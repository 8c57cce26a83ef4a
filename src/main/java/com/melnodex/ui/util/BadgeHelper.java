/*
 * Shows or hides a badge by posting the change to the badge view's own message queue, so callers
 * need not be on the UI thread; show sets text only when the badge is a TextView.
 */
package com.melnodex.ui.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/** Shows and hides a badge view, on its own thread. */
public class BadgeHelper {
    public static void show(Context context, final View badge, final String text) {
        badge.post(new Runnable() {
            @Override
            public void run() {
                if (badge instanceof TextView) {
                    ((TextView) badge).setText(text);
                }
                badge.setVisibility(View.VISIBLE);
            }
        });
    }

    public static void hide(Context context, final View badge) {
        badge.post(new Runnable() {
            @Override
            public void run() {
                badge.setVisibility(View.GONE);
            }
        });
    }
}
