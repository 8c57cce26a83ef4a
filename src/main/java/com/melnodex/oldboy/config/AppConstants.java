package com.melnodex.oldboy.config;

public class AppConstants {
    /** Buffered milliseconds ahead at or below which playback counts as buffering. */
    public static final int BUFFER_PAUSE_LEN = 2000;
    /** Buffered milliseconds ahead at or above which buffering playback resumes. */
    public static final int BUFFER_RESUME_LEN = 5000;
    /** The sleep timer's mode; -1 would keep the timer from closing the app. */
    public static int SLEEP_MODE = 0;
}
