/*
 * Plays the current item of the activity player's queue, switching between two players as items
 * change: showCurrent tears down the player the item does not need and creates or reuses the
 * other, and onPrevious and onNext move the queue and call it again. The fragment player is added
 * under a tag, so after recreation it is found again rather than duplicated, and mvLoaded makes
 * onResumeFragments ask each new fragment to load its url once. Lifecycle callbacks go to
 * whichever player is live, and createPlugin keeps one overlay control view above the container.
 */
package com.melnodex.oldboy.ui.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.melnodex.base.util.StringUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.ad.PlayerFactory;
import com.melnodex.oldboy.download.DownloadStatus;
import com.melnodex.oldboy.model.DownloadTask;
import com.melnodex.oldboy.model.PlayList;
import com.melnodex.oldboy.model.SourceType;
import com.melnodex.oldboy.thirdparty.youku.DuoYoukuPlayer;
import com.melnodex.oldboy.ui.view.frg.DuoMvFrg;
import com.melnodex.oldboy.ui.widget.video.VideoPanelListener;
import com.melnodex.oldboy.ui.widget.video.VideoPlayerControl;
import com.melnodex.oldboy.ui.widget.video.VideoPlugin;
import com.melnodex.oldboy.ui.widget.video.VideoPluginView;

/**
 * Plays the screen player's queue: own-source items (and Youku items with a download url) in
 * DuoMvFrg, other Youku items in DuoYoukuPlayer, with the overlay controls on top.
 */
public class VideoPlayActivity extends FragmentActivity implements VideoPanelListener {
    /**
     * The content view: the player container at the bottom, with the overlay control view that
     * createPlugin adds on top.
     */
    private FrameLayout root;
    private FrameLayout container;
    /**
     * The current overlay view; its tag holds the VideoPlugin that made it, which is how
     * playbackError reaches it.
     */
    private View skin;
    private DuoMvFrg mvFrg;
    private DuoYoukuPlayer youkuPlayer;
    private boolean mvLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new FrameLayout(this);
        container = new FrameLayout(this);
        container.setId(R.id.video_container);
        root.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
        mvFrg = (DuoMvFrg) getSupportFragmentManager().findFragmentByTag(DuoMvFrg.Tag);
        // A fragment restored by the fragment manager is treated as already loaded, so
        // onResumeFragments does not call loadMvUrl on it again.
        mvLoaded = mvFrg != null;
        showCurrent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showCurrent();
    }

    private DownloadTask currentItem() {
        PlayList queue = PlayerFactory.getActivityPlayer().getQueueItem();
        // Null when the activity player has no queue; showCurrent then does nothing.
        return queue == null ? null : queue.getCurrent();
    }

    /** Shows the queue's current item in the player its source needs. */
    private void showCurrent() {
        DownloadTask item = currentItem();
        if (item == null) {
            return;
        }
        // Only a Youku item without a download url goes to the Youku player; a Youku item with a
        // url plays in the fragment, like every other source.
        if (item.source == SourceType.Youku && StringUtils.isEmpty(item.downloadUrl)) {
            if (mvFrg != null) {
                // Playback stops before the fragment is removed; commitAllowingStateLoss lets the
                // removal go through even after the activity's state was saved, as can happen when
                // this runs from onNewIntent.
                mvFrg.stopPlayback();
                getSupportFragmentManager().beginTransaction().remove(mvFrg).commitAllowingStateLoss();
                mvFrg = null;
            }
            if (youkuPlayer == null) {
                // The player view is created once and kept for later Youku items; it fills the
                // container and is bound to this activity.
                youkuPlayer = new DuoYoukuPlayer(this);
                container.addView(youkuPlayer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                youkuPlayer.bindActivity(this);
            }
            // A released player cannot play, so the error goes to the overlay instead.
            if (youkuPlayer.isReleased()) {
                playbackError();
            } else if (item.status == DownloadStatus.COMPELETED) {
                youkuPlayer.playLocalVideo(item.thirdPartyId);
            } else {
                youkuPlayer.playYoukuVideo(item.thirdPartyId);
            }
        } else {
            if (youkuPlayer != null) {
                // The Youku player is destroyed before its view is removed, and the field is
                // cleared so the next Youku item builds a fresh one.
                youkuPlayer.destroy();
                container.removeView(youkuPlayer);
                youkuPlayer = null;
            }
            if (mvFrg == null) {
                mvFrg = new DuoMvFrg();
                // A freshly added fragment has not loaded yet; onResumeFragments calls loadMvUrl
                // on it and sets the flag.
                mvLoaded = false;
                getSupportFragmentManager().beginTransaction().add(R.id.video_container, mvFrg, DuoMvFrg.Tag)
                        .commitAllowingStateLoss();
            } else {
                // An existing fragment keeps its instance and is asked to replay rather than being
                // recreated.
                mvFrg.replayVideo();
            }
        }
    }

    private void playbackError() {
        // Without an overlay view the error is dropped; the codes passed are both zero.
        if (skin != null) {
            ((VideoPlugin) skin.getTag()).onPlayerError(0, 0);
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // onFragmentResume runs on every resume, while loadMvUrl runs only on the first resume
        // after a new fragment is added.
        if (mvFrg != null) {
            mvFrg.onFragmentResume();
            if (!mvLoaded) {
                mvLoaded = true;
                mvFrg.loadMvUrl();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (youkuPlayer != null) {
            // Landscape and full screen are forced only while the Youku player exists, and onPause
            // undoes both.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            youkuPlayer.resume();
        }
    }

    @Override
    protected void onPause() {
        if (mvFrg != null) {
            mvFrg.onFragmentPause();
        }
        if (youkuPlayer != null) {
            youkuPlayer.pause();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (youkuPlayer != null) {
            youkuPlayer.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the back key first; if it consumes it, the activity stays open.
        if (mvFrg != null && mvFrg.handleKeyEvent(KeyEvent.KEYCODE_BACK, null)) {
            return;
        }
        if (youkuPlayer != null) {
            youkuPlayer.stopPlayback();
        }
        finish();
    }

    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void onPrevious() {
        PlayList queue = PlayerFactory.getActivityPlayer().getQueueItem();
        // A null result leaves the screen unchanged; otherwise the new current item is shown.
        if (queue != null && queue.previous() != null) {
            showCurrent();
        }
    }

    @Override
    public void onNext() {
        PlayList queue = PlayerFactory.getActivityPlayer().getQueueItem();
        if (queue != null && queue.next() != null) {
            showCurrent();
        }
    }

    @Override
    public void onFullscreenToggle() {
    }

    @Override
    public void setLayoutMode(int mode) {
    }

    @Override
    public VideoPlugin createPlugin(VideoPlayerControl player, SourceType source) {
        // Each call replaces the previous overlay with a new one for the given player control, and
        // tags it with its plugin so playbackError can report to it.
        VideoPluginView plugin = new VideoPluginView(this, this);
        plugin.setPlayerControl(player);
        if (skin != null) {
            root.removeView(skin);
        }
        skin = plugin.getView();
        skin.setTag(plugin);
        root.addView(skin, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return plugin;
    }
}
