/*
 * Stand-in for the Youku cloud SDK, which no package registry serves. It plays through
 * android.media.MediaPlayer and downloads over plain HTTP; an online vid resolves only through the
 * system property youku.stub.baseUrl (a loopback base URL of stubs/server, vid -> <base>/youku/<vid>.mp4).
 */
package com.youku.cloud.player;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.youku.cloud.module.PlayerErrorInfo;
import com.youku.cloud.module.VideoInfo;
import com.youku.cloud.utils.PlayerUiUtile;
import com.youku.download.DownInfo;

import java.util.Collections;
import java.util.List;

/** The player: plays a resolved vid, a finished download or a file through MediaPlayer. */
public class MediaYoukuPlayer implements IYoukuPlayer, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlayerListener listener = new PlayerListener();
    private YoukuPlayerResId resId;
    private YoukuRelativeLayout container;
    private Activity activity;
    private MediaPlayer mediaPlayer;
    private SurfaceHolder holder;
    private String source;
    private String title;
    private boolean released;
    private boolean fullScreen;
    private boolean useOrientation;
    private boolean showBackBtn;
    private boolean skipHead;
    private VideoDefinition definition = VideoDefinition.VIDEO_HD2;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                listener.OnCurrentPositionChanged(mediaPlayer.getCurrentPosition());
                handler.postDelayed(this, 1000);
            }
        }
    };

    public void setResId(YoukuPlayerResId resId) {
        this.resId = resId;
    }

    public void init(YoukuRelativeLayout container) {
        this.container = container;
        SurfaceView surface = new SurfaceView(container.getContext());
        surface.getHolder().addCallback(this);
        container.addView(surface, 0);
    }

    public void attachActivity(Activity activity) {
        this.activity = activity;
    }

    public void setPlayerListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void setUIListener(YoukuUIListener listener) {
    }

    public void playYoukuVideo(String vid) {
        int check = YoukuPlayerConfig.checkService();
        if (check == 1) {
            listener.onError(1, new PlayerErrorInfo(1, "client id and secret are not set"));
        } else if (check == 2) {
            listener.onError(2, new PlayerErrorInfo(2, "no Youku service"));
        } else {
            open(YoukuPlayerConfig.vidUrl(vid), vid);
        }
    }

    public void playYoukuPrivateVideo(String vid, String password) {
        // The password is ignored in this stub and the vid opens exactly as in playYoukuVideo. In
        // the SDK, the password is what grants access to a private video.
        playYoukuVideo(vid);
    }

    public void playLocalVideo(String vid) {
        DownInfo info = PlayerUiUtile.getInstance().getDownLoadDelegate().getDownInfoByVid(vid);
        if (info == null || !info.isDone()) {
            listener.onError(2, new PlayerErrorInfo(2, "no finished download of " + vid));
        } else {
            open(info.getSavePath(), vid);
        }
    }

    public void playLocalVideo(String path, String title, String password, int videoSeconds, VideoDefinition definition, int duration) {
        open(path, title);
    }

    private void open(String source, String title) {
        this.source = source;
        this.title = title;
        releasePlayer();
        released = false;
        listener.onLoading();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        try {
            if (holder != null) {
                mediaPlayer.setDisplay(holder);
            }
            mediaPlayer.setDataSource(source);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            listener.onError(3, new PlayerErrorInfo(3, String.valueOf(e.getMessage())));
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        VideoInfo info = new VideoInfo();
        info.title = title;
        info.duration = mp.getDuration();
        listener.onVideoInfoGetted(true, info);
        listener.onPrepared();
        mp.start();
        listener.onRealVideoStart();
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(tick);
        listener.onComplete();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        handler.removeCallbacks(tick);
        listener.onError(what, new PlayerErrorInfo(what, "media error " + extra));
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        listener.onBufferingUpdate(percent);
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        listener.onSeekComplete();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        listener.onVideoSizeChanged(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.holder = null;
    }

    public void play() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            handler.removeCallbacks(tick);
            handler.post(tick);
        }
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    public void replay() {
        if (source != null) {
            open(source, title);
        }
    }

    public void seekTo(int position) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(position);
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public long getDuration() {
        return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
    }

    public int getCurrentPosition() {
        return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
    }

    public String getTitle() {
        return title;
    }

    public int getHeadPosition() {
        return 0;
    }

    public int getTailPosition() {
        return 0;
    }

    public void setSkipHead(boolean skip) {
        skipHead = skip;
    }

    public void onPause() {
        pause();
    }

    public void onResume() {
        play();
    }

    public void onDestroy() {
        release();
    }

    public void release() {
        releasePlayer();
        released = true;
    }

    private void releasePlayer() {
        handler.removeCallbacks(tick);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public boolean isReleased() {
        return released;
    }

    public void setPreferVideoDefinition(VideoDefinition definition) {
        this.definition = definition;
    }

    public void changeVideoDefinition(VideoDefinition definition) {
        this.definition = definition;
        listener.onVideoDefinitionChanged();
    }

    public VideoDefinition getCurrentVideoDefinition() {
        return definition;
    }

    public List<VideoDefinition> getSupportVideoDefinitions() {
        // This stub reports only the current definition as supported, however many definitions a
        // video would have through the SDK.
        return Collections.singletonList(definition);
    }

    public void changeSurfaceViewSize(int height, int width) {
        if (container != null && container.getChildCount() > 0) {
            View surface = container.getChildAt(0);
            surface.getLayoutParams().height = height;
            surface.getLayoutParams().width = width;
            surface.requestLayout();
        }
    }

    public void adaptVideoSize() {
        if (mediaPlayer != null) {
            changeSurfaceViewSize(mediaPlayer.getVideoHeight(), mediaPlayer.getVideoWidth());
        }
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void goFullScreen() {
        fullScreen = true;
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    public void setUseOrientation(boolean use) {
        useOrientation = use;
    }

    public boolean getUseOrientation() {
        return useOrientation;
    }

    public void lockOrientation(boolean lock) {
        if (activity != null) {
            activity.setRequestedOrientation(lock ? ActivityInfo.SCREEN_ORIENTATION_LOCKED : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    public void showSystemUI() {
        if (container != null) {
            container.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    public void hideSystemUI() {
        if (container != null) {
            container.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    public boolean isShowBackBtn() {
        return showBackBtn;
    }

    public void setShowBackBtn(boolean show) {
        showBackBtn = show;
    }
}
