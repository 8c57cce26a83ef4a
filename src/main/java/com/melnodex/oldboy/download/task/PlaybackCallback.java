/*
 * Callback interface for playback start, stop, seek and progress events.
 */
package com.melnodex.oldboy.download.task;

public interface PlaybackCallback {
	void onStart();
	
	void onProgressInt(int seconds);
	
	void onProgress(long second);
	
	void onStop();

	void onSeek(long sec);
}
