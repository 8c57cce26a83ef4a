/*
 * Drives an Android MediaPlayer that shows video on a SurfaceHolder or a Surface, tracking its own
 * state together with a targetState holding the caller's last request. openVideo builds a fresh
 * player only once a URI, a display target and a context are all set, so setVideoURI, setDisplay
 * and setSurface may come in any order, and the call that completes the set starts an asynchronous
 * prepare. Until the prepared callback moves state past PREPARING, start and pause only record
 * targetState, and seekTo stores its position for the next start. Inner listeners update state,
 * call notifyStateChanged and forward each event to the base listener. Implementing
 * MediaController.MediaPlayerControl lets a standard controller drive it.
 */
package com.melnodex.oldboy.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View.MeasureSpec;
import android.widget.MediaController;

import com.melnodex.app.log.Logger;

import java.io.IOException;

/**
 * 这个类需要安卓的mediaPlayer播放视频
 *
 */
@SuppressLint("NewApi")
public final class SystemVideoPlayer extends MediaPlayerAdapter implements MediaController.MediaPlayerControl {

	private final static String TAG = "SystemVideoPlayer";

	// all possible internal states
	public static final int STATE_ERROR = -1;
	public static final int STATE_IDLE = 0;
	public static final int STATE_PREPARING = 1;
	public static final int STATE_PREPARED = 2;
	public static final int STATE_PAUSED = 3;
	public static final int STATE_PLAYING = 4;
	public static final int STATE_COMPLETED = 5;

	private Context context;
	private Uri uri;

	private SurfaceHolder surfaceHolder = null;

	private Surface surface = null;
	private int state = STATE_IDLE;
	/**
	 * Last requested state; start and pause set it even when the player is not ready, and
	 * releaseMediaPlayer keeps it unless asked to clear it.
	 */
	private int targetState = STATE_IDLE;

	protected boolean enabled = true;

	private MediaPlayer mediaPlayer = null;

	// current buffer percentage
	private int bufferPercent;
	private boolean errorOccurred; // 出错标志
	/**
	 * Seek in ms requested outside playback state; start applies it only when above 0, so a
	 * pending seek to 0 is the same as none.
	 */
	private int pendingSeek;

	/**
	 * These three flags turn true in the prepared callback and are not reset by
	 * releaseMediaPlayer.
	 */
	private boolean pausable;
	private boolean seekBackwardable;
	private boolean seekForwardable;

	public static SystemVideoPlayer create() {
		return new SystemVideoPlayer();
	}

	public void setContext(Context ctx) {
		this.context = ctx;
	}

	public boolean isAttachedTo(Context ctx) {
		// Compares by identity, so an equal but different Context does not count.
		return (this.context != null && this.context == ctx);
	}

	private boolean isInPlaybackState() {
		// True only once a player exists and has been prepared, that is in PREPARED, PAUSED,
		// PLAYING or COMPLETED.
		return (mediaPlayer != null && state != STATE_ERROR && state != STATE_IDLE && state != STATE_PREPARING);
	}

	// 初始化设定
	private void openVideo() {
		// The early returns let the URI, the display target and the context arrive in any order;
		// the call that completes them opens the video.
		if (uri == null || (surfaceHolder == null && surface == null)) {
			// 目前这种情况下不够条件播放视频，先返回
			return;
		}
		if (context == null) {
			return;
		}

		// Passing false drops the old player but keeps targetState, so a request made before a
		// surface change survives the reopen.
		releaseMediaPlayer(false);

		try {
			mediaPlayer = new MediaPlayer();
			// 设置监听事件
			mediaPlayer.setOnPreparedListener(preparedListener);
			mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
			// Forces getDuration to query the new player once it is prepared.
			cachedDuration = -1;
			mediaPlayer.setOnCompletionListener(completionListener);
			mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
			mediaPlayer.setOnErrorListener(errorListener);
			bufferPercent = 0;
			mediaPlayer.setDataSource(context, uri);

			if (surfaceHolder != null) {
				mediaPlayer.setDisplay(surfaceHolder);
			} else {
				mediaPlayer.setSurface(surface);
			}

			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setScreenOnWhilePlaying(true);

			// 如果外部有seekComplete监听器就加上
			if (seekCompleteListener != null) {
				mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
			}
			// 异步准备
			mediaPlayer.prepareAsync();

			state = STATE_PREPARING;
			notifyStateChanged(state);
		} catch (IOException ex) {
			Log.w(TAG, "Unable to open content: " + uri, ex);
			state = STATE_ERROR;
			targetState = STATE_ERROR;
			notifyStateChanged(state);
			errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (IllegalArgumentException ex) {
			Log.w(TAG, "Unable to open content: " + uri, ex);
			state = STATE_ERROR;
			targetState = STATE_ERROR;
			notifyStateChanged(state);
			errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (Exception ex) {
			state = STATE_ERROR;
			targetState = STATE_ERROR;
			notifyStateChanged(state);
			errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	/*
	 * release the media player in any state
	 */
	private void releaseMediaPlayer(boolean clearTargetState) {
		if (mediaPlayer != null) {
			try {
				// stop can throw in states such as idle or error; catching it lets release still
				// run.
				mediaPlayer.stop();
			}catch (Exception e){
				e.printStackTrace();
			}
			try {
				mediaPlayer.release();
			} catch (Exception ex) {
			}
			mediaPlayer = null;
			state = STATE_IDLE;
			if (clearTargetState) {
				targetState = STATE_IDLE;
			}
			Logger.log(TAG, "release, set play state : idle");
			notifyStateChanged(state);
		}
	}

	public boolean canPause() {
		return pausable;
	}

	public boolean canSeekBackward() {
		return seekBackwardable;
	}

	public boolean canSeekForward() {
		return seekForwardable;
	}

	public int getBufferPercentage() {
		// Last percent from the buffering callback, reset to 0 in openVideo.
		if (mediaPlayer != null) {
			return bufferPercent;
		}
		return 0;
	}

	public int getCurrentPosition() {
		if (isInPlaybackState()) {
			return mediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	private int cachedDuration;

	/**
	 * Caches the first positive duration; outside playback state it clears the cache and returns
	 * -1, so a source that reports 0 or a negative value is queried again on each call.
	 */
	public int getDuration() {
		if (isInPlaybackState()) {
			if (cachedDuration > 0) {
				return cachedDuration;
			}
			cachedDuration = mediaPlayer.getDuration();
			return cachedDuration;
		}
		cachedDuration = -1;
		return cachedDuration;
	}

	public boolean isPlaying() {
		return isInPlaybackState() && mediaPlayer.isPlaying();
	}

	public void pause() {
		// Outside playback state, or when prepared but not playing, only targetState changes.
		if (isInPlaybackState()) {
			if (mediaPlayer.isPlaying()) {
				try {
					mediaPlayer.pause();
				} catch (Exception e) {
					e.printStackTrace();
				}
				state = STATE_PAUSED;
				Logger.log(TAG, "pause, set play state : paused");
				notifyStateChanged(state);
			}
		}
		targetState = STATE_PAUSED;
	}

	public int getTargetState(){
		return targetState;
	}

	/**
	 * Picks a size from a View measure spec: AT_MOST caps defSize at the spec size, EXACTLY takes
	 * the spec size, and anything else keeps defSize; for example defSize 800 with AT_MOST 600
	 * gives 600.
	 */
	public int measureDimension(int defSize, int otherSize){
		int size = 0;
		int mode = MeasureSpec.getMode(otherSize);

		switch (mode){
			case MeasureSpec.AT_MOST:
				size = Math.min(defSize, MeasureSpec.getSize(otherSize));
				break;
			case MeasureSpec.EXACTLY:
				size = MeasureSpec.getSize(otherSize);
				break;
			case MeasureSpec.UNSPECIFIED:
			default:
				size = defSize;
				break;
		}
		return size;
	}

	public void seekTo(int msec) {
		// A seek made in playback state clears any pending one; otherwise the position waits for
		// start.
		if (isInPlaybackState()) {
			try {
				mediaPlayer.seekTo(msec);
			} catch (Exception e) {
				e.printStackTrace();
			}
			pendingSeek = 0;
		} else {
			pendingSeek = msec;
		}
	}

	private MediaPlayer.OnSeekCompleteListener seekCompleteListener = null;

	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
		this.seekCompleteListener = l;
	}

	public void setVideoPath(String path) {
		setVideoURI(Uri.parse(path));
	}

	public void setVideoURI(Uri uri) {
		// Clears a pending seek and reopens at once, so a seek requested before this call is lost.
		this.uri = uri;
		pendingSeek = 0;
		openVideo();
	}

	public void start() {
		if (isInPlaybackState()) {
			// seekTo runs in playback state here, so it also resets pendingSeek to 0.
			if (pendingSeek > 0) {
				seekTo(pendingSeek);
			}
			try {
				mediaPlayer.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			state = STATE_PLAYING;
			Logger.log(TAG, "start play, set play state : playing");
			notifyStateChanged(state);
		}
		targetState = STATE_PLAYING;

	}

	public void resetPlayer() {
		releaseMediaPlayer(true);
	}

	private int videoHeight;
	private int videoWidth;

	@Override
	public int getVideoHeight() {
		return videoHeight;
	}

	@Override
	public int getVideoWidth() {
		return videoWidth;
	}

	@Override
	public void setDisplay(SurfaceHolder surfaceHolder) {
		this.surfaceHolder = surfaceHolder;
		if (surfaceHolder != null) {
			openVideo();
		} else {
			stopPlayback();
		}
	}

	public void setSurface(Surface surface) {
		this.surface = surface;
		if (surface != null) {
			openVideo();
		} else {
			stopPlayback();
		}
	}

	@Override
	public void resume() {
		start();
	}

	@Override
	public boolean playVideo(String path) {
		// restart releases any old player and setVideoPath opens the new one; prepare is still
		// running, so start only sets targetState, and true is returned in every case.
		restart();
		setVideoPath(path);
		start();
		return true;
	}

	@Override
	public void restart() {
		// Clearing errorOccurred re-enables the early-end check in the completion listener.
		errorOccurred = false;
		resetPlayer();
		notifyReset(true);
	}

	@Override
	public void stopPlayback() {
		releaseMediaPlayer(true);
	}

	@Override
	public int getAudioSessionId() {
		return 0;
	}


	MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new VideoSizeListener();

	class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			// Size is read back from the player, while the base listener still receives the
			// callback's width and height arguments.
			videoWidth = mp.getVideoWidth();
			videoHeight = mp.getVideoHeight();
			if (listener != null) {
				listener.onVideoSizeChanged(SystemVideoPlayer.this, width, height);
			}
		}
	};

	MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			// Playback does not begin here; targetState is left for the base listener or a later
			// start call.
			state = STATE_PREPARED;
			Logger.log(TAG, "onPrepared, set play state : prepared");
			notifyStateChanged(state);

			seekForwardable = true;
			seekBackwardable = true;
			pausable = true;
			videoWidth = mp.getVideoWidth();
			videoHeight = mp.getVideoHeight();

			if (listener != null) {
				listener.onPrepared(SystemVideoPlayer.this);
			}
		}
	};

	private MediaPlayer.OnErrorListener errorListener = new ErrorListener();

	class ErrorListener implements MediaPlayer.OnErrorListener {


		public boolean onError(MediaPlayer mp, int what, int extra) {
			Logger.log(TAG, "onError: " + what + "," + extra);
			// An error with what -1 and extra 0 is swallowed with state unchanged, and returning
			// true keeps MediaPlayer from calling onCompletion.
			if (what == -1 && extra == 0) {
				Logger.log(TAG, "onError 1, return true");
				return true;
			}else{
				state = STATE_ERROR;
				notifyStateChanged(state);
				Logger.log(TAG, "onError, set play state : error");
				targetState = STATE_ERROR;

				if (listener != null) {

					// If the base listener handles the error, true ends it; otherwise
					// errorOccurred is set and false lets MediaPlayer call onCompletion, which
					// then skips its early-end check.
					if (listener.onError(SystemVideoPlayer.this, what, extra)){
						Logger.log(TAG, "onError 2, return true");
						return true;
					}
				}
				Logger.log(TAG,
						"onError 3, return false, will cause oncompletion");
				errorOccurred = true;
				return false;
			}


		}
	};

	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			int duration = getDuration();
			Logger.log(TAG, "onCompletion, 收到播放完毕的通知"
					+ ", curpos:" + getCurrentPosition() + ",duration:" + duration);
			// With duration 600000 and position 480000 the gap is 120000, above 10000, so absent
			// an earlier error the listener gets MEDIA_ERROR_IO and state stays unchanged instead
			// of becoming COMPLETED.
			if (getDuration() - getCurrentPosition() > 10000 && !errorOccurred) {
				Logger.log(TAG,	"onCompletion, 收到播放完毕的通知,但是没到真正的尾部，" + "当做IO错误处理, 以便可以继续缓冲在线资源");
				if (listener != null) {
					listener.onError(SystemVideoPlayer.this,
							MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
				}
				return;
			}

			state = STATE_COMPLETED;
			Logger.log(TAG, "onCompletion listener, set play state : completed");
			notifyStateChanged(state);
			targetState = STATE_COMPLETED;
			if (listener != null) {
				listener.onCompletion(SystemVideoPlayer.this);
			}
		}
	};

	private MediaPlayer.OnBufferingUpdateListener bufferingListener = new BufferingListener();

	class BufferingListener implements MediaPlayer.OnBufferingUpdateListener{
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			// Stored so that getBufferPercentage can return it.
			bufferPercent = percent;
			if (SystemVideoPlayer.this.listener != null) {
				SystemVideoPlayer.this.listener.onBufferingUpdate(
						SystemVideoPlayer.this, percent);
			}
		}
	};
}
