/*
 * Provides static logging methods with empty bodies, so every call discards its tag, message or
 * exception. Loading the class sets LogConfig.initialized to true, and DEBUG is fixed at false.
 */
package com.melnodex.oldboy.log;

public final class LogUtil {

	public static final boolean DEBUG = false;

	static {
		LogConfig.initialized = true;
	}
	
	public static void verbose(String tag, String msg) {
	}
	
	public static void debug(String tag, String msg) {
	}
	
	public static void info(String tag, String msg) {
	}
	
	public static void warn(String tag, String msg) {
	}
	
	public static void error(String tag, String msg) {
	}

    public static void logException(Exception e) {
    }
}
