/*
 * Three boolean state callbacks, enabled, visible and locked, each receiving the new value.
 */
package com.melnodex.oldboy.listener;

import com.melnodex.oldboy.message.MessageTag;

public interface SwitchListener extends MessageTag{
	public void onEnabledChanged(boolean enabled);
	public void onVisibleChanged(boolean visible);
	public void onLockChanged(boolean locked);
}
