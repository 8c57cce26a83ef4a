/*
 * Plays the activity player's current queue item full screen in landscape, on a SurfaceView inside
 * a FrameLayout, under a VideoPlugin controller that the host activity creates. loadMvUrl checks
 * local sources and network state, and resetPlayback then drops the player and asks the primary
 * provider to prepare the item. The provider answers through cacheListener, which builds a fresh
 * surface, and surfaceCreated then sets the display and URI, seeks and starts. A DelayTimer calls
 * onTick to push progress and, while nothing plays, to count toward a re-prepare and then an
 * error. Player events become controller states through playerEventListener, and getPlayer creates
 * the shared player lazily; pause and reset release it and clear the field.
 */
package com.melnodex.oldboy.ui.view.frg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.melnodex.app.log.Logger;
import com.melnodex.app.util.ClickGuard;
import com.melnodex.app.util.DelayTimer;
import com.melnodex.app.util.ToastUtils;
import com.melnodex.base.func.Consumer;
import com.melnodex.base.task.TaskRunner;
import com.melnodex.base.util.StringUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.listener.MediaListener;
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
import com.melnodex.oldboy.ui.widget.video.VideoPanelListener;
import com.melnodex.oldboy.ui.widget.video.VideoPlayerControl;
import com.melnodex.oldboy.ui.widget.video.VideoPlugin;

import java.io.File;

/**
 * The fragment implements VideoPlayerControl so that the plugin built in onCreateView, which
 * receives this instance, can pause, seek, replay and stop playback. It implements
 * DelayTimer.TickListener so that tickTimer can deliver onTick.
 */
public class DuoMvFrg extends BaseFragment implements DelayTimer.TickListener, VideoPlayerControl {

    /**
     * onTick divides both timeouts by tickIntervalMs. At 1000 ms the load timeout is 32 ticks, so
     * the ERROR state is reported on the 33rd tick in a row without playback.
     */
    private static final int LOAD_TIMEOUT_MS = 32000;
    /**
     * At 1000 ms per tick this is 12 ticks. On the 13th idle tick the item is prepared again, once
     * per resourceId.
     */
    private static final int PLAY_TIMEOUT_MS = 12000;

    /**
     * loadMvUrl compares networkRetryCount against this limit. Calls 1 to 5 without network stop
     * playback and ask the host for the next item. The 6th call shows the "network unavailable"
     * dialog instead.
     */
    protected static final int MAX_NETWORK_RETRIES = 5;

    public static final String Tag = "DuoMvFrg";
    /**
     * This quality key is passed to both providers. loadMvUrl and resetPlayback reset quality to
     * it, so isHighQuality holds after either of them runs.
     */
    public static final String QUALITYTYPE_HIGH = "MP4";
    /**
     * Set to true when the player reports STATE_PLAYING. It is cleared on completion and by
     * resetState.
     */
    private boolean playing = false;

    /**
     * Created lazily by getPlayer. resetPlayback and onFragmentPause set it back to null after
     * releasing it, so the next getPlayer call builds a new player with the listeners attached.
     */
    SystemVideoPlayer mediaPlayer;

    /**
     * applySource stores the URI here, and surfaceCreated reads it later once the new surface
     * exists.
     */
    private Uri mediaUri = null;

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        boolean ret = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Logger.debug(Tag, "KEYCODE_BACK");
                exitMv();
                ret = true;
                break;
        }
        return ret;
    }

    /**
     * Stays null until loadMvUrl or resetPlayback assigns QUALITYTYPE_HIGH.
     */
    public String quality = null;

    /**
     * prepareSurface replaces this view on every new source.
     */
    private VideoSurfaceView surfaceView = null;
    /**
     * Each prepareSurface call creates a new instance of this callback. onFragmentPause clears it,
     * and exitMv detaches it from the current holder.
     */
    SurfaceCallback surfaceCallback = null;

    /**
     * Started in onFragmentResume and loadMvUrl, and cancelled on pause, in onDestroyView, and by
     * onTick itself once the view is destroyed.
     */
    DelayTimer tickTimer = new DelayTimer(this);

    /**
     * The position that surfaceCreated seeks to before starting. It is saved on pause and on an
     * I/O error, restored from the cache fields in onSourceSet, and reset to 0 by resetState and
     * playNext.
     */
    int seekPosition = 0;

    /**
     * Filled from the player in onPrepared and zeroed whenever a new surface is prepared.
     */
    int duration = 0;
    /**
     * Only refreshed while the player is playing. Values above 0 make error and preparing states
     * show as BUFFERING instead of PREPAREING.
     */
    int currentPosition = 0;

    boolean loading = false;

    /**
     * Holds -1 while idle and -2 once playback has been reached, and onTick counts only while it
     * is 0 or more. requestMvUrl and surfaceCreated set it to 0 to start a new timeout window.
     */
    int timeoutCounter = -1;
    int tickIntervalMs = 1000;

    /**
     * Set to true by onSourceSet and onSourceRemoved, and to false by onSourceChanged, loadMvUrl
     * and resetState. getBufferPercent uses it to pick where the buffer percentage comes from.
     */
    private boolean usingCache = false;
    /**
     * True from onDestroyView until the next onCreateView. While it is set, ticks and player
     * callbacks stop doing their work.
     */
    private boolean destroyed = false;

    /**
     * Obtained from the host activity in onCreateView. It receives every state, progress and error
     * update.
     */
    private VideoPlugin mvController = null;

    /**
     * True when the provider supplied a source that needs no loading. getBufferPercent then
     * measures the file's length against the item's totalBytes.
     */
    boolean cacheFileMode = false;
    boolean cacheChecked = false;
    String pendingUrl = "";

    /**
     * Set by casting the attaching activity in onAttach, so an activity that does not implement
     * VideoPanelListener fails there with a ClassCastException. It receives onBack and onNext.
     */
    private VideoPanelListener hostActivity;

    /**
     * Registered on the EventBus under OBSERVER_MVCACHE from onAttach until onDetach. Every source
     * callback returns early unless the fragment is resumed, so answers that arrive in the
     * background are dropped.
     */
    private MediaListener cacheListener = new MediaListener() {

        @Override
        public void onReset() {

        }

        @Override
        public void onTitleChanged(String title) {
        }

        @Override
        public void onSourceSet(Uri uri, boolean needLoading) {
            Logger.warn("MvTrace", "onGetMVPlayerCacheFile");
            if (!isResumed())
                return;
            usingCache = true;
            pendingUrl = "";
            if (uri != null) {
                cacheFileMode = !needLoading;
                prepareSurface();

                applySource(uri);
                if (cacheFileMode) {
                    if (isHighQuality()) {
                        seekPosition = cachedSeekPosition;
                    } else {
                        seekPosition = downloadSeekPosition;

                    }

                }
                Logger.debug(Tag, "startplay：" + uri.toString() + " pos:" + seekPosition);

            } else {
                Logger.warn(Tag, "get cache mv antistealingurl error!");
            }
        }

        @Override
        public void onSourceChanged(Uri uri) {
            if (!isResumed())
                return;
            usingCache = false;
            if (uri != null) {
                cacheFileMode = false;
                prepareSurface();
                applySource(uri);
                if (seekPosition != 0) {
                    getPlayer().seekTo(seekPosition);
                    Logger.debug(Tag, "--1--------------onGetMVPlayerUrl---seekTo-" + seekPosition);
                    Logger.debug(Tag, "--1--------------onGetMVPlayerUrl---seekTo-" + seekPosition);
                }

            } else {
                Logger.warn(Tag, "get mv antistealingurl error!");
            }
        }

        @Override
        public void onVolumeChanged(int volume) {

        }

        @Override
        public void onSourceRemoved(Uri uri) {
            if (!isResumed())
                return;
            usingCache = true;
            pendingUrl = "";
            if (uri != null) {
                cacheFileMode = false;
                prepareSurface();
                applySource(uri);
                Logger.debug(Tag, "startplay：" + uri.toString() + " pos:" + seekPosition);
                mvController.setBufferProgress(100);
            } else {
                Logger.warn(Tag, "get download mv antistealingurl error!");
            }
        }

        @Override
        public void onPlayingChanged(boolean isPlaying) {
            exitMv();
        }

        // prepareSurface has already added surfaceView, so removeSurface first clears it out and
        // hides the container. The view is then re-added with surfaceCallback attached, centred in
        // wrap_content params, and the container is made visible again.
        private void applySource(Uri uri) {
            mediaUri = uri;
            removeSurface();
            surfaceView.getHolder().addCallback(surfaceCallback);
            surfaceView.setFocusable(true);
            surfaceView.setFocusableInTouchMode(true);
            surfaceView.requestFocus();
            addSurfaceView(surfaceView);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            surfaceView.setLayoutParams(params);
            showSurface();
            surfaceView.requestLayout();
            surfaceView.invalidate();
            surfaceView.requestFocus();

        }

        @Override
        public void onBufferChanged(int percentage) {

        }

        @Override
        public void onPositionChanged(int duration) {
            pendingUrl = "";
            cacheFileMode = false;
            Logger.warn(Tag, "get mv antistealingurl error:" + duration);
            recordPlayError();
            mvController.onPlayerStateChanged(PlayState.ERROR);
        }

        @Override
        public void onDurationChanged(long latencyMills) {
            seekInProgress = false;
        }
    };

    class SurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            SystemVideoPlayer player = getPlayer();
            if (player != null) {
                int w = player.getVideoWidth();
                int h = player.getVideoHeight();
                // The player is started here only once the surface matches the video size and the
                // target state is playing, so it does not start on an interim size.
                if (player.getTargetState() == SystemVideoPlayer.STATE_PLAYING && w == width && h == height) {
                    Logger.debug(Tag, "surfaceChanged,player start.seekto " + seekPosition);
                    player.start();
                }
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            SystemVideoPlayer player = getPlayer();
            if (player != null) {
                Logger.debug(Tag, "surfaceCreated");
                player.setDisplay(holder);
                player.setVideoURI(mediaUri);
                if (seekPosition != 0) {
                    player.seekTo(seekPosition);
                }
                player.start();
                timeoutCounter = 0;
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }
    }

    /**
     * Returning false from the touch and trackball handlers leaves those events to the views
     * around it, such as the controller.
     */
    class VideoSurfaceView extends SurfaceView {
        public VideoSurfaceView(Context context) {
            super(context);
        }

        public VideoSurfaceView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public VideoSurfaceView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        public boolean onTrackballEvent(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            return super.onKeyDown(keyCode, event);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            SystemVideoPlayer player = getPlayer();
            if (player != null) {
                int width = player.getVideoWidth();
                int height = player.getVideoHeight();
                width = getDefaultSize(width, widthMeasureSpec);
                height = getDefaultSize(height, heightMeasureSpec);
                setMeasuredDimension(width, height);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    /**
     * Synchronized, so two callers racing on a null field share one new player. The player and
     * seek listeners and the activity context are attached only when the player is created.
     * Because a null field is filled on demand, callers never get null back.
     */
    synchronized SystemVideoPlayer getPlayer() {
        if (mediaPlayer == null) {
            Logger.debug(Tag, "create new media player");
            mediaPlayer = SystemVideoPlayer.create();
            mediaPlayer.setListener(playerEventListener);
            mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
            mediaPlayer.setContext(getActivity());
        }
        return mediaPlayer;
    }

    protected boolean isHighQuality() {
        return QUALITYTYPE_HIGH.equals(quality);
    }

    @Override
    public void onAttach(Activity activity) {
        // Registers before super.onAttach and resets the primary provider, so its answers for this
        // session reach cacheListener.
        hostActivity = (VideoPanelListener) activity;
        // 注册与播放相关的消息
        ProviderHolder.getPrimary().reset();
        EventBus.getInstance().register(EventType.OBSERVER_MVCACHE, cacheListener);
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // Pairs with the registration in onAttach, so a detached fragment no longer receives
        // provider callbacks.
        EventBus.getInstance().unregister(EventType.OBSERVER_MVCACHE, cacheListener);
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(Tag, "onCreateView");
        destroyed = false;
        // The plugin must exist before applyMvInfo runs, because that method does nothing while
        // mvController is null. The title and task duration therefore appear before any playback
        // starts.
        View vRoot = inflater.inflate(R.layout.fragment_duo_video_player, container, false);
        videoContainer = (FrameLayout) vRoot
                .findViewById(R.id.mv_video_view);
        mvController = ((VideoPanelListener) getActivity())
                .createPlugin(this, SourceType.Melnodex);

        applyMvInfo(PlayerFactory.getActivityPlayer().getPlayingItem());
        return vRoot;
    }

    @Override
    public void onDestroyView() {
        // Sets destroyed so that player callbacks and ticks that arrive later are ignored.
        Logger.debug(Tag, "onDestroyView");
        if (tickTimer != null) {
            tickTimer.cancel();
        }
        destroyed = true;
        super.onDestroyView();
    }

    void initPlayer() {
        getPlayer();
    }

    private void setFullscreenFlag(boolean flag) {
        // OR-ing in FLAG_FULLSCREEN sets it, and AND-ing with its complement clears it without
        // touching other flags. The attributes must be written back for the window to apply them.
        WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
        if (flag) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        getActivity().getWindow().setAttributes(attrs);
    }

    private void resetPlayback() {
        // Releases and drops the current player so the surface set up for the new source works
        // with a fresh one. loading stays true until onPrepared. The provider's answer arrives
        // through cacheListener.
        quality = QUALITYTYPE_HIGH;
        loading = true;
        stoppedFlag = false;
        getPlayer().release();
        mediaPlayer = null;
        requestMvUrl();
    }

    public void onFragmentResume() {
        // The first call only clears firstResume. Each later call reloads the current item, after
        // the timer, full screen and landscape have been restored.
        Logger.debug(Tag, "fragment resume");
        tickTimer.start(tickIntervalMs);
        setFullscreenFlag(true);
        if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if (firstResume) {
            firstResume = false;
        } else {
            loadMvUrl();
        }
    }

    private void reportMvPlayed() {
        // Logs a play for the resourceId of the queue's current task. It does nothing when the
        // queue has no current task.
        DownloadTask task = PlayerFactory.getActivityPlayer()
                .getQueueItem().getCurrent();
        if (task != null) {
            UserLogReporter.addPlayLog(task.resourceId);
        }
    }

    public void loadMvUrl() {
        // Saves the queue index to history, then chooses a path. If the secondary provider has a
        // URI or the primary has a local path, no network is needed and resetPlayback runs
        // directly. Otherwise the network state decides between playing, asking the user on a
        // mobile network, or retrying.
        Logger.info(Tag, "loadMVUrl in, thread id:" + Thread.currentThread().getId());
        usingCache = false;
        quality = QUALITYTYPE_HIGH;
        tickTimer.start(tickIntervalMs);
        PlayList list = PlayerFactory.getActivityPlayer().getQueueItem();
        PlaylistHistory.Ins.saveCurrentIndex(list.getCurrentIndex());
        DownloadTask task = list.getCurrent();
        // Non-Melnodex items with no download URL cannot be played and only get a toast.
        if (task.source != SourceType.Melnodex && StringUtils.isEmpty(task.downloadUrl)) {
            ToastUtils.showLong("该视频无法播放");
        } else {
            // These lookups only choose the branch. The source that is actually played comes later
            // from the primary provider through cacheListener.
            Uri uri = ProviderHolder.getSecondary().getPlayUri(task, quality);
            String cachedUrl = ProviderHolder.getPrimary().resolvePath(task, quality);
            if (uri == null && TextUtils.isEmpty(cachedUrl)) {
                if (ClickGuard.isNetworkAvailable()) {
                    // A network that is available resets the offline retry budget.
                    networkRetryCount = 0;
                    if (ClickGuard.isMobileNetwork()) {
                        if (getActivity() != null) {
                            // The dialog can be dismissed only by its buttons or the Back key,
                            // since touches outside are disabled. "Cancel" exits playback,
                            // "Continue" reports the play and resets, and a Back cancel does
                            // nothing, so no playback starts.
                            new AlertDialog.Builder(getActivity())
                                    .setMessage("当前处于非wifi网络，继续播放可能消耗较大流量，建议您播放已下载资源")
                                    .setOnCancelListener(new DialogInterface.OnCancelListener() {

                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                        }
                                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    exitMv();
                                }
                            }).setPositiveButton("继续播放", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    reportMvPlayed();
                                    resetPlayback();
                                }
                            }).show().setCanceledOnTouchOutside(false);
                        } else {
                            // With no activity to host a dialog, playback goes ahead after a
                            // toast.
                            ToastUtils.showLong("当前正在试用移动网络，请注意流量");
                            reportMvPlayed();
                            resetPlayback();
                        }
                    } else {
                        reportMvPlayed();
                        resetPlayback();
                    }
                } else {// 无网络状态，多次尝试后弹出提示
                    // For example, five offline calls in a row each stop playback and ask the host
                    // for the next item. The sixth call, with count 6, shows the dialog if an
                    // activity is attached.
                    networkRetryCount++;
                    if (networkRetryCount > MAX_NETWORK_RETRIES && getActivity() != null) {
                        new AlertDialog.Builder(getActivity())
                                .setMessage("当前网络不可用，建议您播放已下载资源。").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                exitMv();
                            }
                        })
                                .show();
                    } else {
                        Logger.debug(Tag, "no network, try next one, times:" + networkRetryCount);
                        showRetry();
                    }
                }
            } else {
                networkRetryCount = 0;
                resetPlayback();
            }
        }
    }

    public void onFragmentPause() {
        // The position is captured before release so the next resume can seek back to it. Release
        // is handed to TaskRunner, while mediaPlayer is cleared at once, so later getPlayer calls
        // build a new player instead of using the one being released.
        Logger.debug(Tag, "fragment pasue");
        tickTimer.cancel();
        initPlayer();
        final SystemVideoPlayer player = getPlayer();

        // The position is saved unless the state is prepared, so resume can seek back to it.
        if (player.getState() != SystemVideoPlayer.STATE_PREPARED) {
            seekPosition = player.getCurrentPosition();
        }
        wasPlaying = player.isPlaying();
        TaskRunner.submit(TaskRunner.TaskPriority.IMMEDIATELY, new Runnable() {
            @Override
            public void run() {
                player.release();
            }
        });
        mediaPlayer = null;
        if (surfaceCallback != null) {
            surfaceCallback = null;
        }
        // Portrait is restored only if landscape is currently requested, and full screen is then
        // cleared.
        if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setFullscreenFlag(false);
    }

    private void requestMvUrl() {
        // Does nothing when there is no playing item. Otherwise it starts the timeout window and
        // asks the primary provider to prepare the item at the current quality, which answers
        // through cacheListener.
        DownloadTask task = PlayerFactory.getActivityPlayer().getPlayingItem();
        if (task != null) {
            Logger.debug(Tag, "requestMvUrl");
            timeoutCounter = 0;
            ProviderHolder.getPrimary().prepare(task, quality);
        }
    }

    void prepareSurface() {
        // A new callback and a new view are made for every source, so events from an older surface
        // do not reach the new one. Resetting duration and calling getPlayer leaves a player ready
        // before surfaceCreated needs it.
        surfaceCallback = new SurfaceCallback();
        surfaceView = new VideoSurfaceView(getActivity());
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        addSurfaceView(surfaceView);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        surfaceView.setLayoutParams(params);
        surfaceView.setBackgroundColor(Color.TRANSPARENT);
        surfaceView.setFocusable(true);
        surfaceView.setFocusableInTouchMode(true);
        surfaceView.requestFocus();
        duration = 0;
        getPlayer();
    }

    private void startPlayer(final SystemVideoPlayer player) {
        // The start is handed to the controller, and the player starts only when the controller
        // calls the consumer. Both consumer arguments are ignored.
        mvController.requestStart(new Consumer<Object>() {
            @Override
            public Object accept(Object p0, Object p1) {
                player.start();
                return null;
            }
        });
    }

    public void setSurfaceSize(int w, int h) {
        // Zero sizes, reported while the video size is unknown, are skipped. Fixing the buffer to
        // the video size lets the next surfaceChanged see matching sizes, which is the condition
        // under which it starts the player.
        if (surfaceView != null) {
            if (w != 0 && h != 0) {
                surfaceView.getHolder().setFixedSize(w, h);
            }
        }
    }

    @Override
    public void onTick() {
        updatePlaybackPosition();
        if (!mvController.isPaused() && (getPlayer() == null
                || !getPlayer().isPlaying())) {
            if (destroyed) {
                Logger.debug(Tag, "onTimer, Frg has destroyed, return");
                tickTimer.cancel();
                return;
            }
            if (timeoutCounter >= 0) {
                timeoutCounter++;

                DownloadTask task = PlayerFactory.getActivityPlayer()
                        .getPlayingItem();
                if (timeoutCounter > (PLAY_TIMEOUT_MS / tickIntervalMs)
                        && task != null && !isTimeoutPending(task.resourceId)) {
                    ProviderHolder.getPrimary().prepare(task, quality);
                    setTimeoutPending(task.resourceId);
                } else if (timeoutCounter > (LOAD_TIMEOUT_MS / tickIntervalMs)) {
                    timeoutCounter = -1;
                    Logger.warn("MvTrace", "playNextMv");
                    recordPlayError();
                    if (mvController != null) {
                        mvController.onPlayerStateChanged(PlayState.ERROR);
                    }
                    // Clearing the flag lets a later timeout window for the same item re-prepare
                    // it once more.
                    timeoutPending = false;
                }
            }
        }
    }

    /**
     * A finished seek tells the controller that playback has resumed.
     */
    private MediaPlayer.OnSeekCompleteListener seekCompleteListener
            = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mediaPlayer) {
            mvController.onPlaybackResumed();
        }
    };

    /**
     * Translates player callbacks into controller states. onStateChanged and onError ignore events
     * once the view is destroyed.
     */
    private MediaPlayerAdapter.MvFragmentListener playerEventListener
            = new MediaPlayerAdapter.MvFragmentListener() {

        @Override
        public void onPrepared(MediaPlayerAdapter player) {
            Logger.debug(Tag, "onPrepared");
            SystemVideoPlayer p = getPlayer();
            // The player is started here only if its target state is playing. Otherwise start is
            // left to the surface callbacks or to the controller.
            if (p.getTargetState() == SystemVideoPlayer.STATE_PLAYING) {
                startPlayer(p);
            }
            duration = p.getDuration();
            loading = false;

        }

        @Override
        public boolean onError(final MediaPlayerAdapter player, final int what, final int extra) {
            boolean ret = true;
            if (destroyed) {
                Logger.debug(Tag, "onError, " + what + "--->" + extra);
                Logger.debug(Tag, "onError, mvFrag 已经退出，不在处理错误");
                ret = false;
            } else {
                Logger.debug(Tag, "onError, " + what + "--->" + extra);
                if ((what == MediaPlayer.MEDIA_ERROR_UNKNOWN || what == 260)
                        && extra == MediaPlayer.MEDIA_ERROR_MALFORMED) {
                    ProviderHolder.getPrimary().markFailed(PlayerFactory.getActivityPlayer().getPlayingItem(), quality);
                }
                recordPlayError();
                if (playErrorCount > 3) {
                    mvController.onPlayerError(what, extra);
                } else {

                    if (currentPosition > 0) {
                        mvController.onPlayerStateChanged(PlayState.BUFFERING);
                    } else {
                        mvController.onPlayerStateChanged(PlayState.PREPAREING);
                    }
                    // For I/O errors the position is kept and the provider checks on an EventBus
                    // task whether the cached length covers currentPosition. onPlayerError is
                    // reported only if it does not. Any other error marks the quality as failed
                    // and reloads the source.
                    if ((what == MediaPlayer.MEDIA_ERROR_UNKNOWN
                            || what == 260
                            || what == 261)
                            && extra == MediaPlayer.MEDIA_ERROR_IO) {

                        seekPosition = currentPosition;
                        Logger.debug(Tag, "onError  position:" + seekPosition + "--->");
                        EventBus.getInstance().post(new EventBus.BaseTask() {
                            @Override
                            public void execute() {
                                seekInProgress = true;
                                if (!ProviderHolder.getPrimary().checkLength(PlayerFactory.getActivityPlayer().getPlayingItem(),
                                        quality, currentPosition)) {
                                    mvController.onPlayerError(what, extra);
                                }
                            }
                        });

                        Logger.debug("MVCache", seekPosition + "###2###--------------OnErrorListener----"
                                + what + "-" + extra + "-----######" + player.getState());
                    } else {
                        ProviderHolder.getPrimary().markFailed(PlayerFactory.getActivityPlayer().getPlayingItem(), quality);
                        loadMvUrl();
                    }
                }
            }
            return ret;
        }

        @Override
        public void onInfo(MediaPlayerAdapter player, int what, int extra) {
        }

        @Override
        public void onBufferingUpdate(MediaPlayerAdapter player, int percent) {
            mvController.setBufferProgress(percent);
        }

        @Override
        public void onVideoSizeChanged(MediaPlayerAdapter player, int width, int height) {
            setSurfaceSize(width, height);
        }

        @Override
        public void onCompletion(MediaPlayerAdapter player) {
        }

        @Override
        public void onStateChanged(MediaPlayerAdapter player) {
            if (destroyed) {
                Logger.debug(Tag, "onStateChanged, mvFrag 已经退出，不在处理消息通知");
            } else {
                updatePlaybackPosition();
                SystemVideoPlayer p = getPlayer();
                // Reaching the playing state disables the timeout counter with -2 and clears the
                // error count, so later errors start a fresh retry budget.
                if (p.getState() == SystemVideoPlayer.STATE_PLAYING) {
                    playing = true;
                    timeoutCounter = -2;
                    playErrorCount = 0;
                    mvController.onPlayerStateChanged(PlayState.PLAYING);
                } else if (p.getState() == SystemVideoPlayer.STATE_PREPARING) {
                    if (currentPosition > 0) {
                        mvController.onPlayerStateChanged(PlayState.BUFFERING);
                    } else {
                        mvController.onPlayerStateChanged(PlayState.PREPAREING);
                    }
                }
                if (p.isCompleted()) {
                    Logger.warn(Tag, "mv complete");
                    mvController.onPlayerStateChanged(PlayState.COMPLETED);
                    playing = false;
                }
            }
        }
    };

    /**
     * Set the first time a seek beyond the buffer is refused and never cleared, so that toast
     * appears at most once per fragment instance.
     */
    boolean toastShown = false;

    /**
     * There are three sources: file length over the item's totalBytes in cache-file mode, 100 for
     * other cached sources, and the player's own buffer percentage for streams. For example,
     * 25,000,000 bytes on disk out of 100,000,000 gives 25. A missing file or empty path gives 0.
     */
    private int getBufferPercent() {

        int percent = 0;
        if (usingCache) {
            if (cacheFileMode) {
                String cachedUrl = ProviderHolder
                        .getPrimary()
                        .resolvePath(PlayerFactory.getActivityPlayer()
                                .getPlayingItem(), quality);
                if (!TextUtils.isEmpty(cachedUrl)) {
                    File f = new File(cachedUrl);
                    if (f.exists()) {
                        percent = (int) ((float) f.length() / PlayerFactory
                                .getActivityPlayer().getPlayingItem().totalBytes * 100);
                    }
                }

            } else {
                percent = 100;
            }
        } else {
            SystemVideoPlayer player = getPlayer();
            if (player != null) {
                percent = player.getBufferPercentage();
            }
        }

        return percent;
    }

    /**
     * Pairs with timeoutPending to remember whether the re-prepare for this resourceId has already
     * happened.
     */
    private long lastMvId = 0;

    private boolean timeoutPending = false;
    boolean readyFlag = false;

    boolean stoppedFlag = false;
    protected boolean switchedToNext = false;

    boolean seekInProgress = false;

    private int cachedSeekPosition = 0;
    private int downloadSeekPosition = 0;

    /**
     * A different id records the new id and clears the flag, so each new item gets its own single
     * re-prepare.
     */
    private boolean isTimeoutPending(long mvid) {
        if (lastMvId != mvid) {
            lastMvId = mvid;
            timeoutPending = false;
        }
        return timeoutPending;

    }

    /**
     * Records the id as well, so the flag belongs to this item.
     */
    private void setTimeoutPending(long mvid) {
        if (lastMvId != mvid) {
            lastMvId = mvid;
        }
        timeoutPending = true;

    }

    public void addSurfaceView(VideoSurfaceView surfaceView) {
        // Clipping is enabled so the centred surface is drawn only inside the container's bounds.
        videoContainer.setClipChildren(true);
        videoContainer.addView(surfaceView);
    }

    public void removeSurface() {
        // Removes every child, including any earlier surface, and hides the container. showSurface
        // makes it visible again.
        videoContainer.removeAllViews();
        videoContainer.setVisibility(View.GONE);
    }

    public void showSurface() {
        videoContainer.setVisibility(View.VISIBLE);
    }

    private FrameLayout videoContainer;

    void updatePlaybackPosition() {
        // Does nothing unless the fragment is resumed and the player is playing. Controller
        // updates go through an EventBus task, and that task reads currentPosition when it runs
        // rather than when it is posted.
        if (!isResumed()) {
            return;
        }
        final SystemVideoPlayer player = getPlayer();
        if (player.isPlaying()) {

            currentPosition = player.getCurrentPosition();
            if (mvController != null) {
                EventBus.getInstance().post(new EventBus.BaseTask() {
                    @Override
                    public void execute() {
                        mvController.updateProgress(currentPosition);
                        mvController.setDuration(player.getDuration());
                    }
                });
            }
        }
    }

    /**
     * The controller's duration is set from task.duration here. The real duration replaces it once
     * updatePlaybackPosition runs during playback.
     */
    public void applyMvInfo(DownloadTask task) {
        if (task != null && mvController != null) {
            mvController.setTitle(task.title);
            mvController.setDuration(task.duration);
        }
    }

    private boolean firstResume = true;
    private int networkRetryCount = 0;
    private boolean wasPlaying = true;

    @Override
    public boolean isPlaying() {
        return getPlayer().getState() == SystemVideoPlayer.STATE_PLAYING;
    }

    public void exitMv() {
        // Detaching the callback keeps a surface event that arrives later from starting playback
        // after exit. Provider work is cancelled before the host handles Back.
        if (surfaceView != null) {
            surfaceView.getHolder().removeCallback(surfaceCallback);
        }
        ProviderHolder.getPrimary().cancel();
        hostActivity.onBack();
    }

    @Override
    public void togglePlayPause() {
        // Any state other than STATE_PLAYING resumes, including paused and prepared.
        SystemVideoPlayer player = getPlayer();
        if (player.getState() == SystemVideoPlayer.STATE_PLAYING) {
            player.pause();
        } else {
            player.resume();
        }
    }

    public void showRetry() {
        // Releases the player, clears the surface and resets state before the host moves to its
        // next item.
        stopPlayback();
        hostActivity.onNext();
    }

    private void resetState() {
        // Clears position, duration and cache state so the next source starts from 0.
        seekPosition = 0;
        playing = false;
        duration = 0;
        currentPosition = 0;
        usingCache = false;
    }

    private void playNext(DownloadTask task) {
        // A null task does nothing. The first call on a mobile network sets consumedNext and
        // switchedToNext, and later calls leave them unchanged. After release, loadMvUrl picks the
        // source path again.
        if (task != null) {
            applyMvInfo(task);
            seekPosition = 0;
            currentPosition = 0;
            if (ClickGuard.isMobileNetwork() && !consumedNext) {
                consumedNext = true;
                switchedToNext = true;
            }
            getPlayer().release();
            Logger.debug(Tag, "playNext");
            loadMvUrl();
        }
    }

    @Override
    public void stopPlayback() {
        Logger.debug(Tag, "Stop play mv");
        getPlayer().release();
        removeSurface();
        resetState();
    }

    @Override
    public void replayVideo() {
        // Restarts the current playing item from position 0 through playNext.
        playNext(PlayerFactory.
                getActivityPlayer().getPlayingItem());
    }

    @Override
    public int getDuration() {
        return getPlayer().getDuration();
    }

    @Override
    public boolean seekTo(int playPosition) {
        boolean ret = false;
        SystemVideoPlayer player = getPlayer();
        if (player != null) {
            int totalDuration = player.getDuration();

            int bufPercent = getBufferPercent();
            int percent = (int) ((float) playPosition / totalDuration * 100);
            Logger.debug(Tag, "changeProgress, bufPercent:" + bufPercent + ", playPercent:" + percent);
            if (percent < 100) {
                if (percent > bufPercent) {// 拖动超出缓存
                    if (playPosition > totalDuration) {
                        playPosition = totalDuration;
                    }

                    if (ProviderHolder.getPrimary().isBusy()) {
                        ProviderHolder.getPrimary().start();
                        ret = true;

                        currentPosition = playPosition;
                        player.seekTo(playPosition);
                        player.start();

                        Logger.debug("SeekTo", "at buffer outter:" + percent + ">" + bufPercent + ",but <" + totalDuration);
                        mvController.onPlayerStateChanged(PlayState.BUFFERING);
                    } else {
                        if (!toastShown) {
                            toastShown = true;
                            ToastUtils.showLong("无法调整进度，请下载完成后重试");
                        }
                    }
                } else { // 拖动在缓存内 ，允许不准

                    // A negative target inside the buffer is clamped to 0 before seeking.
                    int targetPosition = playPosition < 0 ? 0 : playPosition;

                    Logger.warn("SeekTo", "track seeTo::" + playPosition);

                    player.seekTo(targetPosition);
                    player.start();
                }
            }
        }
        return ret;
    }

    protected boolean pendingRetry = false;
    protected long lastPlayedMvId = 0;
    /**
     * Counted per resource by recordPlayError and cleared when playback is reached. onError
     * compares it with 3.
     */
    protected int playErrorCount = 0;
    protected boolean consumedNext = false;

    @Override
    public void retryPlay() {
        Logger.debug(Tag, "retryPlay");
        ProviderHolder.getPrimary()
                .markFailed(PlayerFactory.getActivityPlayer().getPlayingItem(),
                        quality);
        loadMvUrl();
    }

    protected void recordPlayError() {
        // The first error for a new resourceId records the id and sets the count to 0, and each
        // further error on the same id adds 1. For example, errors 1 to 5 on one item give counts
        // 0, 1, 2, 3 and 4. It does nothing without a playing item.
        DownloadTask task = PlayerFactory.getActivityPlayer().getPlayingItem();
        if (task != null) {
            if (lastPlayedMvId != task.resourceId) {
                lastPlayedMvId = task.resourceId;
                playErrorCount = 0;
            } else {
                playErrorCount++;
            }
        }
    }

    @Override
    public int getPlayProgress() {
        return getPlayer().getCurrentPosition();
    }
}
