package com.melnodex.oldboy.log;

/** Set by LogUtil once it is configured. */
class LogConfig {
    /**
     * Starts false; nothing here sets it back once LogUtil has set it.
     */
    static boolean initialized;
}
