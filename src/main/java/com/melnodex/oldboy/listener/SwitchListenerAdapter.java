/*
 * Ignores all three switch callbacks; subclasses override only the enabled, visible or lock change
 * they need.
 */
package com.melnodex.oldboy.listener;

public class SwitchListenerAdapter implements SwitchListener{
	@Override
	public void onEnabledChanged(boolean enabled) {
		
	}
	@Override
	public void onVisibleChanged(boolean visible) {		
	}
	@Override
	public void onLockChanged(boolean locked) {	
	}	
}
