/*
 * No-op implementation of every MediaListener callback, so a subclass overrides only the
 * notifications it handles; parameter names here such as millis and isPlaying differ from the
 * interface, but the signatures match.
 */
package com.melnodex.oldboy.listener;

import android.net.Uri;

public class MediaListenerAdapter implements MediaListener{
	@Override
	public void onVolumeChanged(int percent) {
		
	}
	@Override
	public void onTitleChanged(String title) {
		
	}
	@Override
	public void onSourceChanged(Uri uri) {
		
	}
	@Override
	public void onSourceSet(Uri uri, boolean showVip) {
		
	}
	@Override
	public void onSourceRemoved(Uri uri) {
		
	}
	@Override
	public void onReset() {
		
	}
	@Override
	public void onPlayingChanged(boolean isPlaying) {
		
	}
	@Override
	public void onPositionChanged(int millis) {
		
	}
	@Override
	public void onDurationChanged(long millis) {
		
	}
	@Override
	public void onBufferChanged(int percent) {
		
	}
	
}
