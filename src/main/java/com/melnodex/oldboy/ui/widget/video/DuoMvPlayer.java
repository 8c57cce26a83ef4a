/*
 * Plays the current queue item in a RelativeLayout through a SystemVideoPlayer drawing on a
 * TextureView, and reports progress and state to a plugin created by the hosting context.
 * loadMvUrl checks the item, network and mobile-data consent, then restartPlayer asks the primary
 * provider to prepare a source. The provider answers through mvUrlListener on the event bus, which
 * builds a new texture view and stores the Uri. startPlayback runs once both the Uri and the
 * surface exist. Player callbacks and the onTick timeout counter drive retries and state changes,
 * and release sets isDestroyed so late callbacks do nothing.
 */
package com.melnodex.oldboy.ui.widget.video;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;

import com.melnodex.app.log.Logger;
import com.melnodex.app.util.ClickGuard;
import com.melnodex.app.util.DelayTimer;
import com.melnodex.app.util.ToastUtils;
import com.melnodex.base.util.StringUtils;
import com.melnodex.oldboy.listener.MediaListener;
import com.melnodex.oldboy.log.LogUtil;
import com.melnodex.oldboy.message.EventBus;
import com.melnodex.oldboy.message.EventType;
import com.melnodex.oldboy.b.stats.UserLogReporter;
import com.melnodex.oldboy.model.DownloadTask;
import com.melnodex.oldboy.model.PlayList;
import com.melnodex.oldboy.model.SourceType;
import com.melnodex.oldboy.playlist.PlaylistHistory;
import com.melnodex.oldboy.player.MediaPlayerAdapter;
import com.melnodex.oldboy.player.SystemVideoPlayer;
import com.melnodex.oldboy.ad.PlayerFactory;
import com.melnodex.oldboy.e.state.PlayState;
import com.melnodex.oldboy.provider.ProviderHolder;

import java.io.File;

public class DuoMvPlayer extends RelativeLayout implements DelayTimer.TickListener, VideoPlayerControl{
	public static final String Tag = "DuoMvPlayer";
	/**
	 * Both timeouts are divided by tickInterval to get tick counts. With 1000 ms ticks the source
	 * is asked for again after more than 12 counted ticks, and an error is reported after more
	 * than 32.
	 */
	private static final int RETRY_TIMEOUT_MS = 12 * 1000;
	private static final int PLAY_TIMEOUT_MS = 32 * 1000;

	/**
	 * This is the only quality value the class ever assigns to qualityType, in loadMvUrl and
	 * restartPlayer.
	 */
	public static final String QUALITYTYPE_HIGH = "MP4";

	/**
	 * It is static, so once the user picks continue in the mobile-data dialog, later players in
	 * the same process skip that dialog.
	 */
	private static boolean mobileDataAllowed = false;

	/**
	 * Created lazily by getPlayer; restartPlayer sets it to null so the next getPlayer builds a
	 * fresh player with the listeners attached.
	 */
	SystemVideoPlayer mediaPlayer;
	private boolean hasStarted = false;
	private Uri videoUri = null;
	public String qualityType = null;

	private VideoTextureView textureView = null;
	private Surface surface = null;

	DelayTimer timer = new DelayTimer(this);

	/**
	 * Applied by startPlayback before start. onFragmentPause saves the position here and an IO
	 * error in onError does the same; resetState clears it to 0.
	 */
	int seekPosition = 0;
	int duration = 0;
	int currentPosition = 0;
	boolean preparing = false;
	int elapsedTicks = -1;
	int tickInterval = 1000;

	private boolean isCacheFile = false;
	private boolean isDestroyed = false;

	private VideoPlugin stateListener = null;

	private Context context = null;

	/**
	 * Playback needs both a Uri and a surface, so whichever arrives last starts it: a provider
	 * callback sets the Uri, and this callback creates the surface.
	 */
	private TextureView.SurfaceTextureListener surfaceListener =
			new TextureView.SurfaceTextureListener(){

				@Override
				public void onSurfaceTextureAvailable(final SurfaceTexture surfaceTexture, final int width,
						final int height) {
					Logger.warn(Tag, "onSurfaceTextureAvailable");
					surface = new Surface(surfaceTexture);
					LogUtil.verbose(Tag, "playvideo");
					startPlayback();
				}

				@Override
				public void onSurfaceTextureSizeChanged(final SurfaceTexture surfaceTexture, final int width,
						final int height) {

				}

				@Override
				public boolean onSurfaceTextureDestroyed(final SurfaceTexture surfaceTexture) {
					// Returning true tells the TextureView to release the SurfaceTexture itself;
					// the Surface wrapper is released separately in stopPlayback or release.
					return true;
				}

				@Override
				public void onSurfaceTextureUpdated(final SurfaceTexture surface) {}
			};

	/**
	 * True when the source is a cache file still being written (onSourceSet with isExist false);
	 * getBufferedPercent then measures the file size instead of asking the player.
	 */
	boolean useCacheFile = false;
	boolean isDownloading = false;
	String pendingUrl = "";
	/**
	 * onSourceSet picks one of these two as the start position for a partial cache file, depending
	 * on isMp4Quality.
	 */
	private int mp4ResumePosition = 0;

	private int resumePosition = 0;

	/**
	 * Attached to the event bus under OBSERVER_MVCACHE in the constructor and detached in release.
	 * The callbacks deliver a network Uri, a cache file Uri or a finished download Uri, each
	 * starting playback on a new texture view.
	 */
	private MediaListener mvUrlListener = new MediaListener(){

		@Override
		public void onPositionChanged(final int newPosition) {
			// Treated as a failed source: drops the pending URL, counts an error and reports ERROR
			// to the plugin.
			pendingUrl = "";
			useCacheFile = false;
			Logger.warn(Tag, "get mv antistealingurl error:" + newPosition);
			recordPlayError();
			stateListener.onPlayerStateChanged(PlayState.ERROR);
		}

		@Override
		public void onPlayingChanged(final boolean isPlaying) {
			host.onBack();
		}

		@Override
		public void onSourceChanged(final Uri uri) {
			// The bus may still deliver after release, so the isDestroyed check keeps a released
			// player from rebuilding views.
			if (!isDestroyed){
				isCacheFile = false;
				if (uri != null){
					useCacheFile = false;
					// The new texture view replaces the old one. startPlayback here only proceeds
					// if a surface already exists; otherwise the new view's availability callback
					// starts it.
					createTextureView();
					videoUri = uri;
					startPlayback();
				}
				else{
					Logger.warn(Tag, "get mv antistealingurl error!");
				}
			}
		}

		@Override
		public void onVolumeChanged(final int volume) {}

		@Override
		public void onBufferChanged(final int value) {}

		@Override
		public void onTitleChanged(final String title) {}

		@Override
		public void onReset() {}

		@Override
		public void onSourceSet(final Uri uri, final boolean isExist) {
			Logger.warn(Tag, "onGetMVPlayerCacheFile");
			if (!isDestroyed){
				isCacheFile = true;
				pendingUrl = "";
				if (uri != null){
					// A cache file that does not yet exist in full is played while it grows.
					// seekPosition is assigned after startPlayback, so it takes effect on a later
					// startPlayback, such as the one fired when the new surface becomes available.
					useCacheFile = isExist ? false : true;
					createTextureView();
					videoUri = uri;
					startPlayback();
					if (useCacheFile){
						if (isMp4Quality()){
							seekPosition = mp4ResumePosition;
						}
						else{
							seekPosition = resumePosition;
						}
					}
					Logger.debug(Tag, "startplay：" + uri.toString() + " pos:" + seekPosition);
				}
				else{
					Logger.warn(Tag, "get cache mv antistealingurl error!");
				}
			}
		}

		@Override
		public void onSourceRemoved(final Uri uri) {
			if (!isDestroyed){
				isCacheFile = true;
				pendingUrl = "";
				if (uri != null){
					useCacheFile = false;
					createTextureView();
					videoUri = uri;
					startPlayback();
					Logger.debug(Tag, "startplay：" + uri.toString() + " pos:" + seekPosition);
					// A finished download is complete on disk, so the buffer bar is set to full.
					stateListener.setBufferProgress(100);
				}
				else{
					Logger.warn(Tag, "get download mv antistealingurl error!");
				}

			}
		}

		@Override
		public void onDurationChanged(final long duration) {
			// Clears the flag that the IO-error recovery task in onError sets.
			seeking = false;
		}
	};

	private boolean firstResume = true;

	/**
	 * Counts consecutive loadMvUrl calls that found no network. It is reset when a local or
	 * secondary source exists, and with MAX_RETRY_COUNT 5 the no-network dialog appears on the
	 * sixth such call.
	 */
	private int networkRetryCount = 0;
	protected static final int MAX_RETRY_COUNT = 5;
	private boolean wasPlayingBeforePause = true;

	/**
	 * A finished seek is reported to the plugin as playback resuming.
	 */
	private MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener(){

		@Override
		public void onSeekComplete(final MediaPlayer mp) {
			stateListener.onPlaybackResumed();
		}
	};

	private MediaPlayerAdapter.MvFragmentListener playerListener = new MediaPlayerAdapter.MvFragmentListener(){

		@Override
		public void onStateChanged(final MediaPlayerAdapter mms) {

			if (isDestroyed){
				Logger.debug(Tag, "onStateChanged, mvFrag 已经退出，不在处理消息通知");
				return;
			}
			// Refreshes the position first, so currentPosition is up to date for the buffering
			// check below.
			updateProgress();
			SystemVideoPlayer player = getPlayer();
			// Reaching the playing state clears the error count and stops the timeout counter.
			if (player.getState() == SystemVideoPlayer.STATE_PLAYING){
				hasStarted = true;
				elapsedTicks = -2;
				errorCount = 0;
				stateListener.onPlayerStateChanged(PlayState.PLAYING);
			}
			else if (player.getState() == SystemVideoPlayer.STATE_PREPARING){
				if (currentPosition > 0){
					stateListener.onPlayerStateChanged(PlayState.BUFFERING);
				}
				else{
					stateListener.onPlayerStateChanged(PlayState.PREPAREING);
				}
			}
			// Completion is checked after the state branch; it reports COMPLETED and clears
			// hasStarted so the next item starts fresh.
			if (player.isCompleted()){
				Logger.warn(Tag, "mv complete");
				stateListener.onPlayerStateChanged(PlayState.COMPLETED);
				hasStarted = false;
				return;
			}
		}

		@Override
		public void onCompletion(final MediaPlayerAdapter mediaPlayer) {}

		@Override
		public void onPrepared(final MediaPlayerAdapter mediaPlayer) {
			Logger.debug(Tag, "onPrepared");
			SystemVideoPlayer player = getPlayer();
			// The player starts only if play was requested before preparation finished; otherwise
			// it stays prepared.
			if (player.getTargetState() == SystemVideoPlayer.STATE_PLAYING){
				startPlayer(player);
			}
			duration = player.getDuration();
			preparing = false;

		}

		@Override
		public boolean onError(final MediaPlayerAdapter mediaPlayer, final int what, final int extra) {
			if (isDestroyed){
				Logger.debug(Tag, "onError, " + what + "--->" + extra);
				Logger.debug(Tag, "onError, mvFrag 已经退出，不在处理错误");
				return false;
			}
			Logger.debug(Tag, "onError, " + what + "--->" + extra);
			// Error code 260 is handled like MEDIA_ERROR_UNKNOWN. A malformed stream marks this
			// item and quality as failed in the primary provider.
			if ((what == MediaPlayer.MEDIA_ERROR_UNKNOWN || what == 260)
					&& extra == MediaPlayer.MEDIA_ERROR_MALFORMED){
				ProviderHolder.getPrimary()
						.markFailed(PlayerFactory.getActivityPlayer().getPlayingItem(),
						   qualityType);
			}
			// recordPlayError resets the count on the first error of a new item and adds 1 after
			// that. So the fifth error on one item gives 4, above 3, and is reported to the
			// plugin; reaching the playing state resets the count to 0.
			recordPlayError();
			if (errorCount > 3){
				stateListener.onPlayerError(what, extra);
				return true;
			}
			if (currentPosition > 0){
				stateListener.onPlayerStateChanged(PlayState.BUFFERING);
			}
			else{
				stateListener.onPlayerStateChanged(PlayState.PREPAREING);
			}
			// IO errors keep the position and post a task that asks the provider whether the
			// stream can go on from there, reporting the error only if it cannot.
			if ((what == MediaPlayer.MEDIA_ERROR_UNKNOWN || what == 260 || what == 261)
					&& extra == MediaPlayer.MEDIA_ERROR_IO){
				seekPosition = currentPosition;
				Logger.debug(Tag, "onError  position:" + seekPosition + "--->");
				EventBus.getInstance().post(new EventBus.BaseTask(){
					@Override
					public void run() {
						seeking = true;
						boolean isResumed =
								ProviderHolder.getPrimary()
										.checkLength(PlayerFactory.getActivityPlayer()
												   .getPlayingItem(),
										   qualityType,
										   currentPosition);
						if (!isResumed){
							stateListener.onPlayerError(what, extra);
						}
					}
				});

				Logger.debug("MVCache", seekPosition + "###2###--------------OnErrorListener----" +
				                    what + "-" + extra + "-----######" + mediaPlayer.getState());
				return true;
			}
			// Any other error marks the current quality failed and reloads the item through
			// loadMvUrl.
			ProviderHolder.getPrimary()
					.markFailed(PlayerFactory.getActivityPlayer().getPlayingItem(), qualityType);
			loadMvUrl();
			return true;
		}

		@Override
		public void onInfo(final MediaPlayerAdapter mediaPlayer, final int what, final int extra) {}

		@Override
		public void onBufferingUpdate(final MediaPlayerAdapter mediaPlayer, final int percent) {
			stateListener.setBufferProgress(percent);
		}

		@Override
		public void onVideoSizeChanged(final MediaPlayerAdapter mediaPlayer, final int what, final int extra) {

		}
	};
	/**
	 * Together with currentMvId, limits the timeout re-request in onTick to once per item until a
	 * play timeout clears it.
	 */
	private boolean retryPending = false;
	private long currentMvId = 0;
	/**
	 * Keeps the "cannot seek" toast to one showing per player instance.
	 */
	boolean seekToastShown = false;
	boolean cacheFailed = false;
	boolean pendingStart = false;
	boolean seeking = false;

	/**
	 * The context must implement VideoPanelListener, since it is cast both as the host and as the
	 * factory for the state plugin. The provider is reset and the listener attached before the
	 * title and duration of the playing item are shown.
	 */
	public DuoMvPlayer(final Context context, final AttributeSet attrs){
		super(context, attrs);
		this.context = context;
		isDestroyed = false;
		host = (VideoPanelListener) context;
		stateListener =
				((VideoPanelListener) context).createPlugin(this, SourceType.Melnodex);
		ProviderHolder.getPrimary().reset();

		EventBus.getInstance().attach(EventType.OBSERVER_MVCACHE, mvUrlListener);
		DownloadTask mv = PlayerFactory.getActivityPlayer().getPlayingItem();
		updateMvInfo(mv);
	}

	/**
	 * Each call removes every child, including the old texture view, and leaves the layout visible
	 * with a fresh view whose surface will fire surfaceListener.
	 */
	private void createTextureView(){
		hideVideo();
		textureView = new VideoTextureView(context);
		RelativeLayout.LayoutParams videoParam =
				new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				                                LayoutParams.MATCH_PARENT);
		textureView.setLayoutParams(videoParam);
		textureView.setBackgroundColor(Color.TRANSPARENT);
		addVideoView(textureView, videoParam);
		textureView.setSurfaceTextureListener(surfaceListener);
	}

	public void addVideoView(final VideoTextureView textureView,
	                         final RelativeLayout.LayoutParams videoViewLayoutParams){
		setClipChildren(true);
		addView(this.textureView, videoViewLayoutParams);
		setVisibility(View.VISIBLE);
	}

	public void hideVideo(){
		removeAllViews();
		setVisibility(View.GONE);
	}

	/**
	 * The timer and bus listener go first and the destroyed flag is set before resources are
	 * freed, so queued ticks and callbacks return early instead of touching the released player.
	 */
	public void release(){
		if (timer != null){
			timer.cancel();
		}
		EventBus.getInstance().detach(EventType.OBSERVER_MVCACHE, mvUrlListener);
		isDestroyed = true;
		ProviderHolder.getPrimary().cancel();
		if (mediaPlayer != null){
			mediaPlayer.release();
		}
		if (surface != null){
			surface.release();
		}
	}

	/**
	 * Synchronized so concurrent callers share one lazily built player; the listeners and context
	 * are attached only when it is created.
	 */
	synchronized SystemVideoPlayer getPlayer(){
		if (mediaPlayer == null){
			Logger.debug(Tag, "create new media player");
			mediaPlayer = SystemVideoPlayer.create();
			mediaPlayer.setListener(playerListener);
			mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
			mediaPlayer.setContext(context);
		}
		return mediaPlayer;
	}

	/**
	 * Seeks before starting so playback resumes at seekPosition, and sets elapsedTicks to 0 so
	 * onTick starts counting toward the timeouts.
	 */
	private void startPlayback(){
		if (videoUri != null && surface != null){
			LogUtil.verbose(Tag, "innerStarts");
			SystemVideoPlayer player = getPlayer();
			if (player != null){
				player.setSurface(surface);
				player.setVideoURI(videoUri);
				if (seekPosition != 0){
					player.seekTo(seekPosition);
				}
				startPlayer(player);
				elapsedTicks = 0;
			}
		}
	}

	protected boolean isMp4Quality(){
		return QUALITYTYPE_HIGH.equals(qualityType);
	}

	/**
	 * Releases and drops the current player so the next getPlayer call builds a clean one.
	 * Playback then waits for the provider's answer to requestMvUrl.
	 */
	private void restartPlayer(){
		qualityType = QUALITYTYPE_HIGH;
		preparing = true;
		cacheFailed = false;
		getPlayer().release();
		mediaPlayer = null;
		requestMvUrl();
	}

	// 首次恢复时跳过,此后重新开始计时并加载播放地址
	public void onFragmentResume(){
		Logger.debug(Tag, "fragment resume");
		if (firstResume){
			firstResume = false;
			return;
		}
		if (timer != null){
			timer.start(tickInterval);
		}
		loadMvUrl();
	}

	/**
	 * Logs a play for the queue's current item, if there is one.
	 */
	private void reportPlayStart(){
		DownloadTask mvInfo = PlayerFactory.getActivityPlayer().getQueueItem().getCurrent();
		if (mvInfo != null){
			UserLogReporter.addPlayLog(mvInfo.resourceId);
		}
	}

	/**
	 * Starts the timeout timer first, even when one of the checks below returns early.
	 */
	public void loadMvUrl(){
		Logger.info(Tag, "loadMVUrl in, thread id:" + Thread.currentThread().getId());
		isCacheFile = false;
		qualityType = QUALITYTYPE_HIGH;
		timer.start(tickInterval);
		PlayList list = PlayerFactory.getActivityPlayer().getQueueItem();
		PlaylistHistory.Ins.saveCurrentIndex(list.getCurrentIndex());
		DownloadTask mvInfo = list.getCurrent();
		// Items from other sources can only play from their downloadUrl, so an empty one stops
		// here with a toast.
		if(mvInfo.source!=SourceType.Melnodex&&StringUtils.isEmpty(mvInfo.downloadUrl)){
			ToastUtils.showLong("该视频无法播放");
			return;
		}
		Uri uri = ProviderHolder.getSecondary().getPlayUri(mvInfo, qualityType);
		String cachePath = ProviderHolder.getPrimary().resolvePath(mvInfo, qualityType);
		// A secondary play Uri or a primary cache path means the item can play without the
		// network, so the network checks are skipped.
		if (uri != null || !TextUtils.isEmpty(cachePath)){
			networkRetryCount = 0;
			restartPlayer();
			return;
		}

		if (ClickGuard.isNetworkAvailable()){
			// On mobile data, consent is asked once per process. Cancelling goes back, continuing
			// sets the static flag and restarts the player; with no context only a toast is shown.
			if (ClickGuard.isMobileNetwork() && !mobileDataAllowed){
				if (context != null){
					AlertDialog alertDialog =
							new AlertDialog.Builder(context).setMessage(
									"当前处于非wifi网络，继续播放可能消耗较大流量，建议您播放已下载资源")
									.setOnCancelListener(
											new DialogInterface.OnCancelListener(){

												@Override
												public void onCancel(final DialogInterface dialog) {

												}
											})
									.setNegativeButton("取消",
									                   new DialogInterface.OnClickListener(){
										                   @Override
										                   public void onClick(
												                   final DialogInterface di,
												                   final int position) {
											                   host.onBack();
										                   }
									                   })
									.setPositiveButton("继续播放",
									                   new DialogInterface.OnClickListener(){
										                   @Override
										                   public void onClick(
												                   final DialogInterface di,
												                   final int position) {
											                   mobileDataAllowed = true;
											                   reportPlayStart();
											                   restartPlayer();
										                   }
									                   })
									.show();
					// Touches outside the dialog cannot dismiss it, so the user has to pick one of
					// the buttons or press back, and back does nothing.
					alertDialog.setCanceledOnTouchOutside(false);
				}
				else{
					ToastUtils.showLong("当前正在试用移动网络，请注意流量");
					reportPlayStart();
					restartPlayer();
				}
			}
			else{
				reportPlayStart();
				restartPlayer();
			}
		}
		else{
			networkRetryCount++;
			// Without a context the dialog is never shown, and each call falls through to
			// fallbackToNext.
			if (networkRetryCount > MAX_RETRY_COUNT && context != null){
				AlertDialog alertDialog =
						new AlertDialog.Builder(context).setMessage(
								"当前网络不可用，建议您播放已下载资源。")
								.setNegativeButton("取消",
								                   new DialogInterface.OnClickListener(){
									                   @Override
									                   public void onClick(
											                   final DialogInterface di,
											                   final int position) {
										                   host.onBack();
									                   }
								                   })
								.show();
			}
			else{
				Logger.debug(Tag,
				         "no network, try next one, times:" + networkRetryCount);
				fallbackToNext();
			}
		}
	}

	// 界面或窗口不在显示,则停止播放
	public void onFragmentPause(){
		Logger.debug(Tag, "fragment pasue");
		if (timer != null){
			timer.cancel();
		}
		SystemVideoPlayer player = getPlayer();
		int position = 0;
		// The position is not read in the prepared state.
		if (player.getState() != SystemVideoPlayer.STATE_PREPARED){
			position = player.getCurrentPosition();
		}
		// stopPlayback resets seekPosition to 0 through resetState, so the saved position is
		// written back only after that call.
		wasPlayingBeforePause = player.isPlaying();
		stopPlayback();
		seekPosition = position;
	}

	/**
	 * Only does something when an item is playing; elapsedTicks is set to 0 so the wait for the
	 * provider counts toward the timeouts.
	 */
	private void requestMvUrl(){
		DownloadTask mvInfo = PlayerFactory.getActivityPlayer().getPlayingItem();
		if (mvInfo != null){
			Logger.debug(Tag, "requestMvUrl");
			elapsedTicks = 0;
			ProviderHolder.getPrimary().prepare(mvInfo, qualityType);
		}
	}

	private void startPlayer(final SystemVideoPlayer player){
		player.start();
	}

	@Override
	public void onTick(){
		updateProgress();
		if (stateListener.isFullScreen()){
		} else if (getPlayer() != null && getPlayer().isPlaying()){
		} else{
			if (isDestroyed){
				Logger.debug(Tag, "onTimer, Frg has destroyed, return");
				timer.cancel();
				return;
			}
			// A negative count stops the timeout checks. It is set to -2 once playback reaches
			// the playing state and to -1 after a play timeout, and only startPlayback or
			// requestMvUrl set it back to 0.
			if (elapsedTicks < 0){
				return;
			}
			elapsedTicks++;
			DownloadTask mvInfo = PlayerFactory.getActivityPlayer().getPlayingItem();
			// For example, with tickInterval 1000 the thirteenth counted tick asks the provider
			// again, once per item. With that retry pending, the thirty-third tick reports ERROR.
			if (elapsedTicks > RETRY_TIMEOUT_MS / tickInterval && mvInfo != null &&
			    !isRetryPending(mvInfo.resourceId)){
				ProviderHolder.getPrimary().prepare(mvInfo, qualityType);
				markRetryPending(mvInfo.resourceId);
			} else if (elapsedTicks > PLAY_TIMEOUT_MS / tickInterval){
				elapsedTicks = -1;
				Logger.warn(Tag, "playNextMv");
				recordPlayError();
				if (stateListener != null){
					stateListener.onPlayerStateChanged(PlayState.ERROR);
				}
				// Clears the pending flag so the next timeout cycle for this item may ask the
				// provider again.
				retryPending = false;
			}
		}
	}

	protected boolean skipMobileWarning = false;
	protected boolean mobileDataWarned = false;
	private VideoPanelListener host;
	protected boolean pendingResume = false;
	protected long lastErrorMvId = 0;
	protected int errorCount = 0;

	/**
	 * Keys the error count to the playing item's resourceId. A new item starts at 0 and each
	 * repeat on the same item adds 1; with no playing item nothing changes.
	 */
	protected void recordPlayError(){
		DownloadTask curMv = PlayerFactory.getActivityPlayer().getPlayingItem();
		if (curMv != null){
			if (lastErrorMvId != curMv.resourceId){
				lastErrorMvId = curMv.resourceId;
				errorCount = 0;
			}
			else{
				errorCount++;
			}
		}
	}

	/**
	 * Switching to another item clears the pending flag, so each item gets its own retry.
	 */
	private boolean isRetryPending(final long mvId){
		if (currentMvId != mvId){
			currentMvId = mvId;
			retryPending = false;
		}
		return retryPending;
	}

	private void markRetryPending(final long mvId){
		if (currentMvId != mvId){
			currentMvId = mvId;
		}
		retryPending = true;
	}

	/**
	 * A complete cache file counts as 100 and a growing one as its size over totalBytes. For
	 * example, 3,000,000 of 12,000,000 bytes gives 25. Network playback uses the player's buffer
	 * percentage.
	 */
	private int getBufferedPercent(){
		int percent = 0;
		if (isCacheFile){
			if (useCacheFile){
				String cache = ProviderHolder.getPrimary()
						.resolvePath(PlayerFactory.getActivityPlayer().getPlayingItem(),
						   qualityType);
				if (!TextUtils.isEmpty(cache)){
					File file = new File(cache);
					if (file.exists()){
						percent = (int) (file.length() * 1.0f /
						                 PlayerFactory.getActivityPlayer().getPlayingItem().totalBytes *
						                 1.0f * 100);
					}
				}
			}
			else{
				percent = 100;
			}
		}
		else{
			SystemVideoPlayer player = getPlayer();
			if (player != null){
				percent = player.getBufferPercentage();
			}
		}
		return percent;
	}

	/**
	 * Reads the position only while playing and posts the plugin update as an event-bus task
	 * rather than calling it directly.
	 */
	void updateProgress(){
		if (isDestroyed){
			return;
		}
		final SystemVideoPlayer player = getPlayer();
		if (player.isPlaying()){
			currentPosition = player.getCurrentPosition();
			if (stateListener != null){
					EventBus.getInstance().post(new EventBus.BaseTask() {
						@Override
						public void run() {
							stateListener.updateProgress(currentPosition);
							stateListener.setDuration(player.getDuration());
						}
					});
			}
		}
	}

	public void updateMvInfo(final DownloadTask playItem){
		if (playItem != null){
			if (stateListener != null){
				stateListener.setTitle(playItem.title);
				stateListener.setDuration(playItem.duration);
			}
		}
	}

	/**
	 * Judged from the player's state field, not from the underlying playing flag.
	 */
	@Override
	public boolean isPlaying(){
		SystemVideoPlayer player = getPlayer();
		return player.getState() == SystemVideoPlayer.STATE_PLAYING;
	}

	@Override
	public void togglePlayPause(){
		SystemVideoPlayer player = getPlayer();
		if (player.getState() == SystemVideoPlayer.STATE_PLAYING){
			player.pause();
		}
		else{
			player.resume();
		}
	}

	/**
	 * Stops the current playback before the host moves on, so the next item starts without an old
	 * surface or Uri.
	 */
	public void fallbackToNext(){
		stopPlayback();
		host.onNext();
	}

	private void resetState(){
		seekPosition = 0;
		hasStarted = false;
		duration = 0;
		currentPosition = 0;
		isCacheFile = false;
	}

	/**
	 * Restarts the item from 0, and marks the mobile warning as given once per instance when on
	 * mobile data.
	 */
	private void playNextMv(DownloadTask item){
		if (item != null){
			updateMvInfo(item);
			seekPosition = 0;
			currentPosition = 0;
			if (ClickGuard.isMobileNetwork() && !mobileDataWarned){
				mobileDataWarned = true;
				skipMobileWarning = true;
			}
			getPlayer().release();
			Logger.debug(Tag, "playNext");
			loadMvUrl();
		}
	}

	@Override
	public void stopPlayback(){
		Logger.debug(Tag, "Stop play mv");
		SystemVideoPlayer player = getPlayer();
		player.restart();
		player.setSurface((Surface)null);
		if (surface != null){
			surface.release();
		}
		surface = null;
		videoUri = null;
		hideVideo();
		resetState();
	}

	@Override
	public void replayVideo(){
		DownloadTask item = PlayerFactory.getActivityPlayer().getPlayingItem();
		this.playNextMv(item);
	}

	@Override
	public int getDuration(){
		return getPlayer().getDuration();
	}

	/**
	 * playPercent is position over duration times 100; for example, 30000 of 120000 ms gives 25. A
	 * target within the buffer is sought at once. A target beyond it seeks only while the primary
	 * provider is busy, reporting BUFFERING and returning true; otherwise a toast is shown once. A
	 * target at 100 percent or more does nothing.
	 */
	@Override
	public boolean seekTo(final int position){
		SystemVideoPlayer player = getPlayer();
		if (player == null){
			return false;
		}
		int duration = player.getDuration();
		int bufPercent = getBufferedPercent();
		int playPercent = (int) (position * 1.0f / duration * 100);
		Logger.debug(Tag, "changeProgress, bufPercent:" + bufPercent + ", playPercent:" +
		              playPercent);
		int scalePosition = 0;
		if (playPercent < 100){
			boolean isResumed = false;
			if (playPercent <= bufPercent){
				if (position < scalePosition){
					scalePosition = 0;
				}
				else{
					scalePosition = position;
				}
				Logger.warn("SeekTo", "track seeTo::" + position);
				player.seekTo(scalePosition);
				player.start();
				isResumed = true;
			}
			else{
				if (position > duration){
					scalePosition = duration;
				}
				else{
					scalePosition = position;
				}

				isResumed =
						ProviderHolder.getPrimary().isBusy();

				if (isResumed){
					ProviderHolder.getPrimary().start();
					currentPosition = scalePosition;
					player.seekTo(scalePosition);
					player.start();
					isResumed = true;
					Logger.debug("SeekTo", "at buffer outter:" + playPercent + ">" +
					                   bufPercent + ",but <" + duration);
					stateListener.onPlayerStateChanged(PlayState.BUFFERING);
					return true;
				}
				else{
					if (!seekToastShown){
						seekToastShown = true;
						ToastUtils.showLong("无法调整进度，请下载完成后重试");
					}
				}
			}
		}
		return false;
	}

	@Override
	public void retryPlay(){
		Logger.debug(Tag, "retryPlay");
		ProviderHolder.getPrimary()
				.markFailed(PlayerFactory.getActivityPlayer().getPlayingItem(), qualityType);
		loadMvUrl();
	}

	@Override
	public int getPlayProgress() {
		return getPlayer().getCurrentPosition();
	}


	/**
	 * Returning false from the touch and trackball handlers lets those events go to the views and
	 * gestures around the video.
	 */
	private class VideoTextureView extends TextureView{

		public VideoTextureView(final Context context){
			super(context);
		}

		public VideoTextureView(final Context context, final AttributeSet attrs){
			super(context, attrs);
		}

		public VideoTextureView(final Context context, final AttributeSet attrs,
		                        final int defStyle){
			super(context, attrs, defStyle);
		}

		@Override
		public boolean onKeyDown(final int keyCode, final KeyEvent event){
			boolean handled = super.onKeyDown(keyCode, event);
			return handled;
		}

		@Override
		public boolean onTrackballEvent(final MotionEvent ev){
			return false;
		}

		@Override
		public boolean onTouchEvent(final MotionEvent ev){
			return false;
		}
	}
}
