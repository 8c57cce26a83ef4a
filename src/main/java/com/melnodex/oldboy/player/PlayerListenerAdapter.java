/*
 * Concrete PlayerListener subclass that adds nothing beyond a public constructor.
 */
package com.melnodex.oldboy.player;

import com.melnodex.oldboy.player.listener.PlayerListener;

public class PlayerListenerAdapter extends PlayerListener {
	public PlayerListenerAdapter() {
		super();
	}
}
