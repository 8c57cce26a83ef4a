package com.melnodex.ui.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ResourceUtil {
    /** The app's drawable of that name, or null. */
    public static Drawable getDrawable(Context context, String name) {
        // getIdentifier gives 0 when the app's package has no drawable of that name.
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : context.getResources().getDrawable(id);
    }
}
