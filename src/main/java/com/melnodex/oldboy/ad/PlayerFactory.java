/*
 * Hands out the shared playlist or activity player through each class's getInstance.
 */
package com.melnodex.oldboy.ad;

public class PlayerFactory {
    public static Player getPlaylistPlayer() {
        return PlaylistPlayer.getInstance();
    }
    public static Player getActivityPlayer() {
        return ActivityPlayer.getInstance();
    }
}
