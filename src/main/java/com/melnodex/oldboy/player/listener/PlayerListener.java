package com.melnodex.oldboy.player.listener;

/** Base of the player listeners. */
public abstract class PlayerListener {
    /**
     * Protected, so only subclasses create listeners.
     */
    protected PlayerListener() {
    }
}
