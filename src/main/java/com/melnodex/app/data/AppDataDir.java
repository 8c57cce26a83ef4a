package com.melnodex.app.data;

import com.melnodex.core.App2;

/**
 * The app's private files folder.
 */
public class AppDataDir {
    public static String getPath() {
        return App2.getContext().getFilesDir().getAbsolutePath();
    }
}
