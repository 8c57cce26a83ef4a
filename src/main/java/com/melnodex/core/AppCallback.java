package com.melnodex.core;

import android.os.Handler;

/**
 * What the application hands to the core library: its main thread and the handler that posts to it.
 */
public interface AppCallback {
    long getMainThreadId();

    Handler getMainHandler();
}
