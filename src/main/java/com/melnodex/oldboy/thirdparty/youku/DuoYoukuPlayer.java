/*
 * Adapts the Youku cloud SDK player to the app's VideoPlayerControl interface as a layout view.
 * bindActivity must run first: it takes the host page from the activity and gets a plugin from it,
 * fetches the shared SDK player and sets it up on this view, then registers a listener. That
 * listener turns SDK events into plugin calls: progress, buffering, ad count, title and duration,
 * errors, and PlayState changes. The other methods pass straight to the SDK player; when the
 * player is null they do nothing or return a fallback such as false, 0, "", null or VIDEO_HD2. The
 * player is null before binding, when the SDK hands none back, and after destroy. videoUrl keeps
 * the id of the last Youku or local play so that failures can be reported against it.
 */
package com.melnodex.oldboy.thirdparty.youku;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.melnodex.app.log.Logger;
import com.melnodex.base.util.StringUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.b.stats.UserLogReporter;
import com.melnodex.oldboy.e.state.PlayState;
import com.melnodex.oldboy.model.SourceType;
import com.melnodex.oldboy.ui.widget.video.VideoPanelListener;
import com.melnodex.oldboy.ui.widget.video.VideoPlayerControl;
import com.melnodex.oldboy.ui.widget.video.VideoPlugin;
import com.youku.cloud.module.CustomInfo;
import com.youku.cloud.module.PlayerErrorInfo;
import com.youku.cloud.module.VideoInfo;
import com.youku.cloud.player.IYoukuPlayer;
import com.youku.cloud.player.PlayerListener;
import com.youku.cloud.player.VideoDefinition;
import com.youku.cloud.player.YoukuPlayerResId;
import com.youku.cloud.player.YoukuRelativeLayout;
import com.youku.cloud.player.YoukuUIListener;
import com.youku.cloud.utils.PlayerUiUtile;

import java.util.List;

public class DuoYoukuPlayer extends YoukuRelativeLayout implements VideoPlayerControl {
    private static final String TAG = "DuoYoukuPlayer";
    private Activity activity;
    /**
     * Shared SDK player taken from PlayerUiUtile in bindActivity, and set back to null by destroy;
     * every public method checks it before use.
     */
    private IYoukuPlayer player;
    /**
     * Plugin that the host creates for SourceType.Youku; it receives every forwarded player event,
     * so it must be set before the listener is registered.
     */
    private VideoPlugin playbackCallback;
    private VideoPanelListener pageHost;
    /**
     * Starts empty, so onError reports no failure until playYoukuVideo or playLocalVideo has
     * stored an id.
     */
    private String videoUrl = "";

    public DuoYoukuPlayer(Context context) {
        super(context);
    }

    public DuoYoukuPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DuoYoukuPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Requires the activity to implement VideoPanelListener, otherwise the cast throws
     * ClassCastException. The plugin is created before setupPlayerListener so that the callbacks
     * have a target. setResId runs before init so the SDK builds its UI from this app's resources.
     */
    public void bindActivity(Activity activity) {
        this.activity = activity;
        pageHost = (VideoPanelListener) activity;
        playbackCallback = pageHost.createPlugin(this, SourceType.Youku);
        player = PlayerUiUtile.getInstance().getYoukuPlayer();
        if (null != player) {
            player.setResId(createResId());
            player.init(this);
            player.attachActivity(activity);
            // VIDEO_HD2 is also what getCurrentVideoDefinition returns when there is no player, so
            // both agree on the default.
            player.setPreferVideoDefinition(VideoDefinition.VIDEO_HD2);
        }
        // Runs even when the SDK returned no player; setupPlayerListener checks for that case
        // itself.
        setupPlayerListener();
    }

    /**
     * Arguments go to the SDK in height, width order, unchanged.
     */
    public void changeSurfaceSize(int height, int width) {
        if (null != player) {
            player.changeSurfaceViewSize(height, width);
        }
    }

    public void adaptVideoSize() {
        if (null != player) {
            player.adaptVideoSize();
        }
    }

    public void setUIListener(YoukuUIListener listener) {
        if (null != player) {
            player.setUIListener(listener);
        }
    }

    /**
     * Maps SDK callbacks onto the plugin. Several overrides only call super or do nothing, so
     * those events never reach the plugin.
     */
    private void setupPlayerListener() {
        if (null != player) {
            player.setPlayerListener(new PlayerListener() {

                @Override
                public void OnCurrentPositionChanged(int timePos) {
                    playbackCallback.updateProgress(timePos);
                }

                @Override
                public void onAdBegin(int time) {
                    super.onAdBegin(time);
                    // An ad start shows as ADSHOW. onAdEnd sends nothing, so the state only
                    // changes when the next loading or real-start event arrives.
                    playbackCallback.onPlayerStateChanged(PlayState.ADSHOW);
                }

                @Override
                public void onAdCountUpdate(int count) {
                    super.onAdCountUpdate(count);
                    if (null != playbackCallback) {
                        playbackCallback.updateAdCount(count);
                    }
                }

                @Override
                public void onAdEnd(int time) {
                }

                @Override
                public void onBufferingUpdate(int percent) {
                    playbackCallback.setBufferProgress(percent);
                }

                @Override
                public void onComplete() {
                    playbackCallback.onPlayerStateChanged(PlayState.COMPLETED);
                    // After completion the plugin is made visible again so its controls show over
                    // the finished video.
                    playbackCallback.setVisible(true);
                }

                @Override
                public void onCustomInfoGetted(CustomInfo custom) {
                    super.onCustomInfoGetted(custom);
                }

                @Override
                public void onError(int what, PlayerErrorInfo info) {
                    // Logs the SDK code and reports a failed play only if a video id was stored.
                    // It then passes the code to the plugin with 0 as the second argument.
                    Logger.error(TAG, "onError::" + what);
                    if (!StringUtils.isEmpty(videoUrl)) {
                        UserLogReporter.addPlayYkFailed(videoUrl);
                    }
                    playbackCallback.onPlayerError(what, 0);
                }

                @Override
                public void onLoaded() {
                    // onLoaded and onPrepared both map to PREPARED, so the plugin may receive
                    // PREPARED twice for one video.
                    playbackCallback.onPlayerStateChanged(PlayState.PREPARED);
                }

                @Override
                public void onLoading() {
                    playbackCallback.onPlayerStateChanged(PlayState.BUFFERING);
                }

                @Override
                public void onPrepared() {
                    playbackCallback.onPlayerStateChanged(PlayState.PREPARED);
                }

                @Override
                public void onRealVideoStart() {
                    // PLAYING is sent only when the actual video starts, which comes after any
                    // ADSHOW period.
                    playbackCallback.onPlayerStateChanged(PlayState.PLAYING);
                }

                @Override
                public void onSeekComplete() {
                    // A finished seek is reported as playback resuming instead of as a state
                    // change.
                    playbackCallback.onPlaybackResumed();
                }

                @Override
                public void onStartRenderVideo() {
                    super.onStartRenderVideo();
                }

                @Override
                public void onTimeout() {
                    // A timeout goes through the same error path as onError, with code 0 and
                    // second argument 0.
                    playbackCallback.onPlayerError(0, 0);
                }

                @Override
                public void onVideoDefinitionChanged() {
                    super.onVideoDefinitionChanged();
                }

                @Override
                public void onVideoInfoGetted(boolean success, VideoInfo vinfo) {
                    playbackCallback.setTitle(vinfo.title);
                    // The SDK duration is narrowed to int before it reaches the plugin.
                    playbackCallback.setDuration((int) vinfo.duration);
                }

                @Override
                public void onVideoNeedPassword(int type) {
                    super.onVideoNeedPassword(type);
                }

                @Override
                public void onVideoSizeChanged(int width, int height) {
                    super.onVideoSizeChanged(width, height);
                }
            });
        }
    }


    public void pause() {
        if (null != player) {
            player.onPause();
        }
    }

    public void resume() {

        if (null != player) {
            player.onResume();
        }
    }

    public void destroy() {
        if (null != player) {
            // Setting player to null turns every later call into a no-op or fallback, and
            // isReleased returns true from then on.
            player.onDestroy();
            player = null;
        }
    }

    public void onAttach() {

    }

    public boolean isFullScreen() {
        // False when no player is bound.
        return null != player && player.isFullScreen();
    }

    public void onDetach() {

    }

    public void goFullScreen() {
        if (null != player) {
            player.goFullScreen();
        }
    }

    public void setOrientionDisable() {
        if (null != player) {
            // Switches off the SDK's own orientation handling.
            player.setUseOrientation(false);
        }
    }

    public void showSystemUI() {
        if (null != player) {
            player.showSystemUI();
        }
    }

    public void hideSystemUI() {
        if (null != player) {
            player.hideSystemUI();
        }
    }

    public void lockOrientation(boolean full) {
        if (null != player) {
            player.lockOrientation(full);
        }
    }

    public void playPrivateVideo(final String vid, final String password) {
        if (null != player) {
            player.playYoukuPrivateVideo(vid, password);
        }
    }

    public void playYoukuVideo(final String vid) {
        if (null != player) {
            // The id is stored and a new play log written before playback starts, so an onError
            // for this play reports this id. playPrivateVideo and playLocalVideoDefinition update
            // neither.
            videoUrl = vid;
            UserLogReporter.addNewPlayLog(vid);
            player.playYoukuVideo(vid);
        }
    }

    public void playLocalVideo(final String vid) {
        if (null != player) {
            // Same bookkeeping as playYoukuVideo, with the local path recorded as videoUrl.
            videoUrl = vid;
            UserLogReporter.addNewPlayLog(vid);
            player.playLocalVideo(vid);
        }
    }

    public void playLocalVideoDefinition(final String filePath, final String title, final String password, final int videoSeconds, final VideoDefinition videoType, final int duration) {
        if (null != player) {
            // Unlike playLocalVideo, this leaves videoUrl unchanged, so an error reports the
            // previous id, or none at all.
            player.playLocalVideo(filePath, title, password, videoSeconds, videoType, duration);
        }
    }

    public boolean getUseOrientation() {
        return null != player && player.getUseOrientation();
    }

    public void setUseOrientation(boolean useOrientation) {

    }

    public boolean isShowBackBtn() {
        return null != player && player.isShowBackBtn();
    }

    public void setShowBackBtn(boolean showBackBtn) {
        if (null != player) {
            player.setShowBackBtn(showBackBtn);
        }
    }

    public List<VideoDefinition> getSupportVideoDefinitions() {
        // Returns null, not an empty list, when no player is bound, so callers must check for
        // null.
        return null == player ? null : player.getSupportVideoDefinitions();
    }

    public void changeVideoDefinition(final VideoDefinition definition) {
        if (null != player) {
            player.changeVideoDefinition(definition);
        }
    }

    public void setPreferVideoDefinition(final VideoDefinition definition) {
        if (null != player) {
            player.setPreferVideoDefinition(definition);
        }
    }

    public VideoDefinition getCurrentVideoDefinition() {
        return null == player ? VideoDefinition.VIDEO_HD2 : player.getCurrentVideoDefinition();
    }

    @Override
    public void togglePlayPause() {
        if (null != player) {
            // The SDK's isPlaying decides the direction: a playing video is paused, and anything
            // else gets play.
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.play();
            }
        }
    }

    @Override
    public boolean isPlaying() {
        return null != player && player.isPlaying();
    }

    @Override
    public void stopPlayback() {
        if (null != player) {
            player.stop();
        }
    }

    @Override
    public void retryPlay() {
        if (null != player) {
            // retryPlay and replayVideo both call the SDK's replay, so they behave the same.
            player.replay();
        }
    }

    @Override
    public void replayVideo() {
        if (null != player) {
            player.replay();
        }
    }

    @Override
    public int getDuration() {
        // 0 without a player; otherwise the SDK duration narrowed to int.
        return null == player ? 0 : (int) player.getDuration();
    }

    @Override
    public boolean seekTo(int pos) {
        // Returns false only when no player exists. True means the seek was handed to the SDK, not
        // that it succeeded.
        if (null == player) {
            return false;
        } else {
            player.seekTo(pos);
        }
        return true;
    }

    @Override
    public int getPlayProgress() {
        return null == player ? 0 : player.getCurrentPosition();
    }

    public void release() {
        if (null != player) {
            // Unlike destroy, this keeps the player reference, so isReleased then depends on the
            // SDK's own state.
            player.release();
        }
    }

    public boolean isReleased() {
        // A missing player counts as released.
        return null == player || player.isReleased();
    }

    public int getHeadPosition() {
        // Head and tail positions come from the SDK and fall back to 0 without a player.
        return null == player ? 0 : player.getHeadPosition();
    }

    public int getTailPosition() {
        return null == player ? 0 : player.getTailPosition();
    }

    public String getTitle() {
        // Empty string when no player is bound.
        return null == player ? "" : player.getTitle();
    }


    public void setSkipHead(boolean autoHead) {
        if (null != player) {
            // Forwards the skip-head flag to the SDK.
            player.setSkipHead(autoHead);
        }
    }

    // Maps the SDK's layout, view and drawable slots to this app's resources.
    private YoukuPlayerResId createResId() {
        YoukuPlayerResId resId = new YoukuPlayerResId();
        // R.layout entries name whole layouts the SDK inflates (ad, player, quality popup, mid).
        // R.id entries name views inside those layouts, and R.drawable entries supply icons.
        resId.setLayout_ad(R.layout.youku_layout_ad);
        resId.setLayout_ad_pre(R.id.layout_ad_pre);
        resId.setLayout_ad_pause(R.id.layout_ad_pause);
        resId.setLayout_ad_sec(R.id.layout_ad_sec);
        resId.setLayout_ad_more(R.id.layout_ad_more);
        resId.setBtn_ad_back(R.id.btn_ad_back);
        resId.setBtn_ad_audio_vol(R.id.btn_ad_audio_vol);
        resId.setBtn_ad_fullscreen(R.id.btn_ad_fullscreen);

        resId.setImg_ad_pause(R.id.img_ad_pause);
        resId.setTxt_ad_pause_hint(R.id.txt_ad_pause_hint);
        resId.setBtn_ad_pause_close(R.id.btn_ad_pause_close);

        resId.setTxt_ad_sec(R.id.txt_ad_sec);

        resId.setLayout_player(R.layout.youku_layout_player);
        resId.setLayout_player_head(R.id.layout_player_head);
        resId.setLayout_loading_head(R.id.layout_loading_head);
        resId.setLayout_player_loading(R.id.layout_player_loading);
        resId.setBtn_player_back2(R.id.btn_player_back2);
        resId.setLayout_player_foot(R.id.layout_player_foot);
        resId.setBtn_player_back(R.id.btn_player_back);
        resId.setBtn_player_play(R.id.btn_player_play);
        resId.setBtn_player_fullscreen(R.id.btn_player_fullscreen);
        resId.setTxt_player_title(R.id.txt_player_title);
        resId.setTxt_player_vq(R.id.txt_player_vq);
        resId.setBtn_player_replay(R.id.btn_player_replay);
        resId.setTxt_player_ctime(R.id.txt_player_ctime);
        resId.setTxt_player_ttime(R.id.txt_player_ttime);
        resId.setImg_player_headlogo(R.id.img_player_headlogo);
        resId.setSb_player_progress(R.id.sb_player_progress);
        resId.setImg_player_watermaker(R.id.img_watermarker);

        resId.setBar_loading_normal(R.id.bar_loading_normal);
        resId.setBar_loading_youku(R.id.bar_loading_youku);

        resId.setLayout_pop_vq(R.layout.vidqitem);
        // Three quality slots, vq0 to vq2, inside the vidqitem popup layout.
        resId.setVq0(R.id.vq0);
        resId.setVq1(R.id.vq1);
        resId.setVq2(R.id.vq2);

        resId.setNonedrawable(R.drawable.nonedrawable);

        resId.setAd_icon_volume_off(R.drawable.ad_icon_volume_off);
        resId.setAd_icon_volume(R.drawable.ad_icon_volume);

        resId.setIcon_pause_noband(R.drawable.icon_pause_noband);
        resId.setIcon_pause(R.drawable.icon_pause);
        resId.setIcon_play_noband(R.drawable.icon_play_noband);
        resId.setIcon_play(R.drawable.icon_play);

        resId.setVertical_logo(R.drawable.vertical_logo);
        resId.setPlayer_logo_youku(R.drawable.player_logo_youku);
        resId.setVertical_logo_tudou(R.drawable.vertical_logo_tudou);
        resId.setPlayer_logo_tudou(R.drawable.player_logo_tudou);

        resId.setIcon_smallscreen(R.drawable.icon_smallscreen);
        resId.setIcon_fullscreen(R.drawable.icon_fullscreen);
        resId.setLayout_mid(R.layout.youku_layout_mid);
        return resId;
    }
}
