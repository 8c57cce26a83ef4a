/*
 * Callback told the new night-mode state whenever it is changed.
 */
package com.melnodex.oldboy.playlist;

public interface NightModeListener {
    void onNightModeChanged(boolean isNight);
}
