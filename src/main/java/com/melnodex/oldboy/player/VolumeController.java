/*
 * Controls the music stream volume through one instance created when the class loads, taking
 * AudioManager from App.getInstance(), which must already be available then.
 */
package com.melnodex.oldboy.player;

import android.content.Context;
import android.media.AudioManager;

import com.melnodex.app.log.Logger;
import com.melnodex.oldboy.App;

public class VolumeController {
	private AudioManager audioManager;
	private int maxVolume;
	private int currentVolume;
	private int savedVolume;

	public static VolumeController getInstance() {
		return instance;
	}

	private static VolumeController instance = new VolumeController();

	private VolumeController() {
		audioManager = (AudioManager) App.getInstance().getSystemService(
				Context.AUDIO_SERVICE);
		// Stored as the stream maximum plus one, so getMaxVolume and the range check in
		// applyVolume use that value; a stream maximum of 15 gives 16.
		maxVolume = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC) + 1;
	}

	public int getVolume() {
		if (audioManager != null) {
			return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		}
		return 0;
	}

	public int getMaxVolume() {
		return maxVolume;
	}

	public void applyVolume(int volume) {
		// Asking for the stream's present level is a no-op.
		if (volume < 0 || volume > maxVolume || getVolume() == volume)
			return;
		if (audioManager != null) {
			Logger.debug("volume", "player service:" + volume);
			// Flag 0 changes the level without showing the system volume UI or playing a sound.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
			currentVolume = volume;
		}
	}

	public boolean isMute() {
		return audioManager != null
				&& audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
	}

	public void applyMute(boolean mute) {
		if (audioManager != null) {
			if (mute != isMute()) {
				if (mute) {
					savedVolume = audioManager
							.getStreamVolume(AudioManager.STREAM_MUSIC);
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0,
							0);
				} else {
					// Clears the stream's mute state before restoring savedVolume, the level
					// recorded by the last mute in this instance, 0 before any.
					audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							savedVolume, 0);
				}
			}
		}
	}
}
