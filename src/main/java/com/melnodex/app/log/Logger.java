package com.melnodex.app.log;

import android.util.Log;

/**
 * The app's log: every form writes through one writer to android.util.Log.
 */
public class Logger {
    private static final Logger sInstance = new Logger();
    private static int level = Log.VERBOSE;
    private static boolean debugLogEnabled;
    private static String debugLogPath;
    private static boolean traceLogEnabled;
    private static String traceLogPath;

    public static Logger getInstance() {
        return sInstance;
    }

    /** Lowest priority printed, in android.util.Log constants. */
    public void setLevel(int level) {
        Logger.level = level;
    }

    public static void setDebugLogFile(boolean enabled, String path) {
        debugLogEnabled = enabled;
        debugLogPath = path;
    }

    public static void setTraceLogFile(boolean enabled, String path) {
        traceLogEnabled = enabled;
        traceLogPath = path;
    }

    private static void write(int priority, String tag, String msg, Throwable t) {
        if (priority < level) {
            return;
        }
        String text = String.valueOf(msg) + (t == null ? "" : '\n' + Log.getStackTraceString(t));
        Log.println(priority, tag == null ? "Logger" : tag, text);
    }

    public static void log(String tag, String msg) { write(Log.DEBUG, tag, msg, null); }

    public static void d(String tag, String msg) { write(Log.DEBUG, tag, msg, null); }

    public static void debug(String tag, String msg) { write(Log.DEBUG, tag, msg, null); }

    public static void info(String tag, String msg) { write(Log.INFO, tag, msg, null); }

    public static void warn(String tag, String msg) { write(Log.WARN, tag, msg, null); }

    public static void error(String tag, String msg) { write(Log.ERROR, tag, msg, null); }

    public static void error(String tag, Throwable t) { write(Log.ERROR, tag, "", t); }

    public static void error(Throwable t) { write(Log.ERROR, null, "", t); }

    public static void logException(Throwable t) { write(Log.ERROR, null, "", t); }

    public static void logException(String tag, Throwable t) { write(Log.ERROR, tag, "", t); }

    public static void printException(Throwable t) { write(Log.ERROR, null, "", t); }

    public static void printException(String tag, Throwable t) { write(Log.ERROR, tag, "", t); }
}
