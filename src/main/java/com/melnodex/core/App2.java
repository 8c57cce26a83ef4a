package com.melnodex.core;

import android.content.Context;
import android.os.Handler;

/**
 * The core library's view of the application: its context and main-thread handler, set once by
 * the application at start.
 */
public class App2 {
    private static App2 sInstance;
    private final Context context;
    private final AppCallback callback;

    private App2(Context context, AppCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public static void init(Context app, AppCallback cb) {
        sInstance = new App2(app, cb);
    }

    public static App2 getInstance() {
        return sInstance;
    }

    public static Context getContext() {
        return sInstance == null ? null : sInstance.context;
    }

    public Handler getHandler() {
        return callback.getMainHandler();
    }
}
