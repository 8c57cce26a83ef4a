/*
 * Wraps the AudioManager music stream as one shared instance. init must run first; before it,
 * reads return 0 and setters do nothing.
 */
package com.melnodex.oldboy.ad;

import android.content.Context;
import android.media.AudioManager;

public class SystemVolume {
	private static SystemVolume instance = new SystemVolume();
	private AudioManager audioManager;
	private int maxVolume;
	private int currentVolume;
	private int savedVolume;

	public static SystemVolume getInstance() {
		return instance;
	}

	public void init(Context context) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	public int getVolume(){
		if (audioManager != null) {
			return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		}
		return 0;
	}

	public int getMaxVolume(){
		return maxVolume;
	}

	public void applyVolume(int volume){
		// Checks against the level cached by init or the last applyVolume, not the live stream;
		// with max 15, 16 or -1 is ignored, and before init the range is only 0, which already
		// equals the cache.
		if(volume<0 || volume>maxVolume || currentVolume==volume) return;
		if(audioManager!=null){
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
			currentVolume = volume;
		}
	}

	public boolean isMute(){
		return audioManager != null && audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)==0;
	}

	public void applyMute(boolean mute){
		if(audioManager!=null){
			if(mute != isMute()){
				if(mute){
					// The level before muting is saved so unmuting can restore it; before any mute
					// it is 0.
					savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
				} else {
					audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
				}
			}
		}
	}
}
