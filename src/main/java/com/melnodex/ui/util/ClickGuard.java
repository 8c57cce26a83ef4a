package com.melnodex.ui.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Click throttle: refuses a second click on the same key inside its interval.
 */
public class ClickGuard {
    private static final Map<String, Long> lastClicks = new HashMap<String, Long>();

    public static boolean canClick(String key) {
        // Uses a 500 ms interval.
        return canClick(key, 500);
    }

    /**
     * Keys are shared app-wide. A refused click leaves the time unchanged. With 500 ms, clicks at
     * 0, 300 and 600 give true, false, true.
     */
    public static synchronized boolean canClick(String key, long intervalMs) {
        long now = System.currentTimeMillis();
        Long last = lastClicks.get(key);
        if (last != null && now - last < intervalMs) {
            return false;
        }
        lastClicks.put(key, now);
        return true;
    }
}
