/*
 * Wraps an Android MediaPlayer behind MediaPlayerBase to play a URI, preparing it synchronously
 * inside play. play resets the player, loads the URI and blocks in prepare. It then advances the
 * base state and calls the base prepared and state listeners, starting at once when autoPlay is
 * set. The object registers itself as the player's completion, error and buffering listener and
 * forwards each event to the matching base listener. play, pause and resume are synchronized on
 * this object; the other methods are not.
 */
package com.melnodex.oldboy.player;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.melnodex.app.log.Logger;
import com.melnodex.media.player.MediaPlayerBase;

/*****************************************
 * 这个类需要安卓的mediaPlayer播放视频
 */
public class NetMediaPlayer extends MediaPlayerBase implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
	private final static String TAG = "SystemNetPlayer";

	private MediaPlayer mediaPlayer;
	/**
	 * Last URI given to play; seekTo replays it when nothing is playing.
	 */
	private String url;
	/**
	 * Gates onPrepared; play sets it to false before loading.
	 */
	private boolean startOnPrepared;
	/**
	 * Cause of the last failed play, returned by getException; a later successful play does not
	 * clear it.
	 */
	private Exception exception;

	public NetMediaPlayer() {
		mediaPlayer = new MediaPlayer();

		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
	}

	@Override
	public synchronized boolean play(String uri) {
		Logger.debug(TAG, "play " + uri);

		boolean succ = true;
		this.url = uri;
		// MediaPlayer accepts a data source only when idle, so reset must come first; it also sets
		// base state 0 and calls notifyReset(true).
		reset();
		startOnPrepared = false;

		try {
			mediaPlayer.setDataSource(uri);
			// Blocks the calling thread until the source is ready or fails.
			mediaPlayer.prepare();

			setState(2);

			if (preparedListener != null) {
				preparedListener.onPrepared(this);
			}

			if (autoPlay) {
				mediaPlayer.start();
				setState(4);
				if (stateListener != null) {
					stateListener.onStateChanged(this, 0, 1);
				}
			} else {
				setState(3);
			}
		} catch (Exception e) {
			succ = false;
			exception = e;
		}
		return succ;
	}

	public Exception getException() {
		return exception;
	}

	@Override
	public synchronized void pause() {
		Logger.debug(TAG, "pause");
		if (isPlaying()) {
			try {
				mediaPlayer.pause();
				setState(3);
			} catch (IllegalStateException ex) {
				Logger.printException(ex);
			}
		}
	}

	@Override
	public synchronized void resume() {
		Logger.debug(TAG, "resume");
		// The base class's canResume decides whether start may be called.
		if (canResume()) {
			try {
				mediaPlayer.start();
				setState(4);
			} catch (IllegalStateException ex) {
				Logger.printException(ex);
			}
		}
	}

	@Override
	public void stop() {
		mediaPlayer.stop();
	}

	@Override
	public void reset() {
		mediaPlayer.reset();
		setState(0);
		notifyReset(true);
	}

	@Override
	public void release() {
		mediaPlayer.release();
		// With the field null, isPlaying, getDuration and seekToPosition fall back to false, 0 or
		// doing nothing.
		mediaPlayer = null;
		setState(0);
	}

	@Override
	public int getCurrentPosition() {
		int nCurPos = 0;
		try {
			// Any exception, including a null player after release, gives 0.
			nCurPos = mediaPlayer.getCurrentPosition();
		} catch (Exception e) {
		}
		return nCurPos;
	}

	@Override
	public void seekTo(int stepValue) {
		try {
			// When not playing, play(url) reloads the last URI first, blocking in prepare and
			// starting from the beginning if autoPlay is set, so a paused stream is reloaded
			// rather than sought in place.
			if (!isPlaying())
				play(url);
			if (mediaPlayer != null) {
				try {
					mediaPlayer.seekTo(stepValue);
				} catch (IllegalStateException ex) {
					Logger.printException(ex);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Seeks without the reload that seekTo does, so the player must already be prepared; an
	 * IllegalStateException is only logged.
	 */
	public void seekToPosition(int stepValue){
		try {

			if (mediaPlayer != null) {
				try {
					mediaPlayer.seekTo(stepValue);
				} catch (IllegalStateException ex) {
					Logger.printException(ex);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public int getDuration() {
		int nDuration = 0;
		try {
			if (mediaPlayer != null) {
				nDuration = mediaPlayer.getDuration();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nDuration;
	}

	@Override
	public boolean isPlaying() {

		boolean nRet = false;

		try {
			if (mediaPlayer != null) {
				nRet = mediaPlayer.isPlaying();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nRet;
	}
	@Override
	public void setLooping(boolean value){
		mediaPlayer.setLooping(value);
	}
	@Override
    public void setVolume(float lv, float rv){
    	mediaPlayer.setVolume(lv, rv);
    }
	@Override
	public void onCompletion(MediaPlayer mp) {
		setState(5);
		if (completionListener != null) {
			completionListener.onCompletion(this);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Logger.error(TAG, "onError, what:" + what + " extra:" + extra);

		// Code -38 is dropped without reaching errorListener, and other errors are forwarded;
		// returning true marks the error handled, so MediaPlayer does not go on to call
		// onCompletion.
		if (what == -38) {
		} else if (errorListener != null) {
			errorListener.onError(this, what, extra);
		}
		return true;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (bufferingListener != null) {
			bufferingListener.onBufferingUpdate(this, percent);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Logger.debug(TAG, "onPrepared");

		// Acts only when startOnPrepared is true, then repeats play's post-prepare steps and also
		// calls startedListener; a start failure is reported as MEDIA_ERROR_UNKNOWN.
		if (startOnPrepared) {
			setState(2);
			if (preparedListener != null) {
				preparedListener.onPrepared(this);
			}

			try {
				if (autoPlay) {
					mediaPlayer.start();
					setState(4);
					if (stateListener != null) {
						stateListener.onStateChanged(this, 0, 1);
					}
				} else {
					setState(3);
				}

				if (startedListener != null)
					startedListener.onStarted(this);
			} catch (Exception ex) {
				Logger.error(TAG, "play failed!");
				Logger.printException(ex);
				if (errorListener != null) {
					errorListener.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
				}
			}
		}
	}

	public void setScreenOnWhilePlaying(boolean b) {
		mediaPlayer.setScreenOnWhilePlaying(b);
	}

	public void setDisplay(SurfaceHolder holder) {
		mediaPlayer.setDisplay(holder);
	}

	public int getVideoHeight() {
		return mediaPlayer.getVideoHeight();
	}

	public int getVideoWidth() {
		return mediaPlayer.getVideoWidth();
	}

	@Override
	public boolean canPlayUri(String scheme) {
		return false;
	}

	@Override
	public int getVolume() {
		return 0;
	}

	@Override
	public void setMuted(boolean isMuted) {

	}
}
