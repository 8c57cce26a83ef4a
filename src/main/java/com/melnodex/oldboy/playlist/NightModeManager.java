/*
 * Lazily created singleton that saves the night-mode flag to shared preferences and then notifies
 * a single listener.
 */
package com.melnodex.oldboy.playlist;

import com.melnodex.app.util.SpUtils;

public class NightModeManager {
    private static NightModeManager instance;
    private NightModeListener listener;

    public static synchronized NightModeManager getInstance() {
        if (instance == null) {
            instance = new NightModeManager();
        }
        return instance;
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one, and null stops
     * notifications.
     */
    public void setListener(NightModeListener listener) {
        this.listener = listener;
    }

    public void setNightMode(boolean isNight) {
        SpUtils.putBoolean("sp_night_model", isNight);
        if (listener != null) {
            listener.onNightModeChanged(isNight);
        }
    }
}
