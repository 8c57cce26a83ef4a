/*
 * Plain view holders that keep a row's looked-up views, so a recycled row can be filled again
 * without searching its layout.
 */
package com.melnodex.oldboy.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class AlbumHolders {

    public static class AlbumHolder {
        public TextView titleView;
        public ImageView coverView;
        public TextView countView;
        public ImageView typeIconView;
    }

    public static class TextHolder {
        public TextView titleView;
    }
}
