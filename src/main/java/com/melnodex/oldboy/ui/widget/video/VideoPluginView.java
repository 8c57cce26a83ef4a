/*
 * Overlay skin for the video player. It inflates one layout, then maps player PlayState
 * notifications onto its own state codes through setState, which switches the loading, control,
 * share and end-page layouts on or off. Clicks are forwarded either to the VideoPanelListener
 * (back, previous, next) or to the VideoPlayerControl (pause toggle, seek, retry, replay). Shown
 * controls are hidden again by mHideHandler after a delay. The seek bar is kept in a 0–1000
 * per-mille scale of the cached duration. The constructor needs a non-null Activity and listener
 * to build any views, and setPlayerControl must be called before the user can tap play, share or
 * the seek bar, because mPlayerControl is used without null checks.
 */
package com.melnodex.oldboy.ui.widget.video;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnodex.base.func.Consumer;
import com.melnodex.base.util.StringUtils;
import com.melnodex.app.log.Logger;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.b.stats.UserLogReporter;
import com.melnodex.oldboy.model.DownloadTask;
import com.melnodex.oldboy.model.SourceType;
import com.melnodex.oldboy.ad.PlayerFactory;
import com.melnodex.oldboy.e.state.PlayState;
import com.melnodex.oldboy.thirdparty.share.ShareManager;
import com.melnodex.oldboy.thirdparty.analytics.ThirdPartyAnalytics;
import com.melnodex.oldboy.ui.format.FormatUtil;
import com.melnodex.ui.util.ClickGuard;
import com.melnodex.ui.helper.ViewFinder;
import com.melnodex.ui.widget.DuoImageView;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class VideoPluginView implements View.OnClickListener, VideoPlugin {
    /**
     * Local UI states stored in mState; STATE_PAUSED also serves as "controls shown while
     * playing", which mHideHandler later turns back into STATE_PLAYING.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_ERROR = 4;
    private static final int STATE_COMPLETED = 5;
    private static final int STATE_BUFFERING = 6;
    private static final int STATE_SHARE = 7;
    /**
     * True only when opening the share panel paused a running video, so that leaving the panel
     * resumes just that case.
     */
    private boolean mSharePaused;
    /**
     * Static, so the candidate share captions are shared by every instance; pickShareText draws
     * from it.
     */
    private static List<String> shareTexts = new ArrayList<>();
    private Activity mActivity;
    private RelativeLayout mPluginView = null;
    private VideoPanelListener mListener;
    private VideoPlayerControl mPlayerControl;
    private int mState = STATE_IDLE;
    private View mLoadingLayout = null;
    private View mControlLayout = null;
    private View mEndPageLayout = null;
    private View mSharesLayout = null;
    private View mShareToBtn = null;
    private View mBtnsLayout = null;
    private TextView mBufferingTips = null;
    private TextView mTitleView = null;
    private DuoImageView mPlayBtn = null;
    private DuoImageView mNextBtn = null;
    private DuoImageView mPrevBtn = null;
    private SeekBar mProgressBar = null;
    private SeekBar mLoadingProgressBar = null;
    private TextView mTotalTimeView = null;
    private TextView mCurTimeView = null;
    private TextView mLoadingTitleView = null;
    private Button mRetryBtn = null;
    private View mEndBtnLayout = null;
    private TextView mShareToTextView = null;
    private View mShareBtn = null;
    private int mVideoDuration = 0;
    /**
     * Set from seekTo's result and cleared when the player reports playing or resumed; while true,
     * updateProgress leaves the bar where the user dropped it.
     */
    private boolean mSeekPending = false;
    private boolean mPlayingBegined = false;
    private boolean mReverse = false;
    /**
     * Position of the fallback loading bar, bounced between 0 and 90 by mProgressHandler.
     */
    private int mProgressNum = 0;
    /**
     * Fallback loading animation for systems without ValueAnimator: each message moves the bar one
     * step and re-posts itself after 70 ms, until removeCallbacksAndMessages breaks the loop.
     */
    private Handler mProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // At 0 the direction flips to upward and at 90 to downward, so one full sweep takes 90
            // steps of 70 ms, roughly 6.3 seconds each way.
            if (mProgressNum == 0) {
                mReverse = false;
            }

            if (mProgressNum == 90) {
                mReverse = true;
            }

            if (!mReverse) {
                mProgressNum += 1;
            } else {
                mProgressNum -= 1;
            }

            if (mLoadingProgressBar != null)
                mLoadingProgressBar.setProgress(mProgressNum);

            if (mProgressHandler != null)
                mProgressHandler.sendEmptyMessageDelayed(0, 70);
        }
    };

    /**
     * With a null Activity or listener no views are created, so getView returns null and every
     * other view method would fail.
     */
    public VideoPluginView(Activity act, VideoPanelListener listener) {
        mActivity = act;
        mListener = listener;
        if (mActivity == null || mListener == null)
            return;

        initViews();
    }

    @Override
    public View getView() {
        return mPluginView;
    }

    @Override
    public void setPlayerControl(VideoPlayerControl control) {
        mPlayerControl = control;
    }

    private void initViews() {
        int id;
        View view;

        // The root view also listens for clicks, so a tap anywhere on the overlay goes through
        // onClick.
        mPluginView = (RelativeLayout) mActivity.getLayoutInflater().inflate(R.layout.view_video_plugin, null);
        mPluginView.setOnClickListener(this);

        ViewFinder finder = new ViewFinder(mPluginView);

        mLoadingLayout = finder.findView(R.id.layout_loading);
        mLoadingProgressBar = (SeekBar) finder.findView(R.id.loading_info_seekbar);

        mControlLayout = finder.findView(R.id.layout_ctrl);

        mEndPageLayout = finder.findView(R.id.layout_endpage);

        view = finder.findView(R.id.btn_replay);
        view.setOnClickListener(this);
        view = finder.findView(R.id.btn_end_next);
        view.setOnClickListener(this);

        mEndBtnLayout = finder.findView(R.id.end_btn_layout);

        mRetryBtn = (Button) finder.findView(R.id.btn_retryplay);
        mRetryBtn.setOnClickListener(this);

        mLoadingTitleView = (TextView) finder.findView(R.id.tv_loading_title);

        mTitleView = (TextView) finder.findView(R.id.tv_title);

        mPlayBtn = (DuoImageView) finder.findView(R.id.btn_play_pause);
        mPlayBtn.setOnClickListener(this);
        mNextBtn = (DuoImageView) finder.findView(R.id.btn_next);
        mNextBtn.setOnClickListener(this);
        mPrevBtn = (DuoImageView) finder.findView(R.id.btn_pre);
        mPrevBtn.setOnClickListener(this);
        mProgressBar = (SeekBar) finder.findView(R.id.mv_progress);
        // Seek changes go through mSeekListener, which turns the bar position into a time using
        // the cached duration.
        mProgressBar.setOnSeekBarChangeListener(mSeekListener);
        // A key press moves the bar by 100 progress units.
        mProgressBar.setKeyProgressIncrement(100);

        mTotalTimeView = (TextView) finder.findView(R.id.tv_duration);
        mCurTimeView = (TextView) finder.findView(R.id.tv_time);

        id = R.id.btn_back;
        ImageView imageView = (ImageView) finder.findView(id);
        imageView.setOnClickListener(this);

        mBtnsLayout = finder.findView(R.id.layout_btns);
        mBufferingTips = (TextView) finder.findView(R.id.tv_bufferring_tips);

        mShareToTextView = (TextView) finder.findView(R.id.tips_share_to);
        mSharesLayout = finder.findView(R.id.layout_shares);
        mShareToBtn = finder.findView(R.id.layout_share);
        // Fills the shared caption list before any completed state can call pickShareText.
        loadShareTexts();

        bindShareButtons(finder);

        mShareBtn = finder.findView(R.id.btn_share);

        if (mShareBtn != null)
            mShareBtn.setOnClickListener(this);

        // If a background drawable cannot be loaded, including on OutOfMemoryError, the layouts
        // keep no background and setup still finishes.
        try {
            mLoadingLayout.setBackgroundResource(R.drawable.mv_background);
            mEndPageLayout.setBackgroundResource(com.melnodex.oldboy.R.drawable.mv_background);
        } catch (OutOfMemoryError e) {

        } catch (Throwable e) {

        }

        // Starts in the loading state, which also starts the loading-bar animation.
        setState(STATE_PREPARING);
    }

    /**
     * Wires two sets of the same three share targets; buttons missing from the layout are skipped
     * by bindShareButton.
     */
    private void bindShareButtons(ViewFinder finder) {
        bindShareButton(finder, R.id.btn_weixin);
        bindShareButton(finder, R.id.btn_weixin_zone);
        bindShareButton(finder, R.id.btn_qq);

        bindShareButton(finder, R.id.btn_weixin_b);
        bindShareButton(finder, R.id.btn_weixin_zone_b);
        bindShareButton(finder, R.id.btn_qq_b);
    }

    private void bindShareButton(ViewFinder finder, int id) {
        View btn = finder.findView(id);
        if (btn != null)
            btn.setOnClickListener(this);
    }

    /**
     * Adds two built-in captions, then any extra ones from the remote config value "tips_share",
     * split on '|', with empty pieces skipped. For example, "a||b" adds "a" and "b".
     */
    private void loadShareTexts() {
        shareTexts.add("这视频太牛了，赶快发给我的朋友们");
        shareTexts.add("分享给我的朋友们");

        String tips = ThirdPartyAnalytics.Ins_Analytics.getConfigParam("tips_share", "");
        if (!StringUtils.isEmpty(tips)) {
            String[] contents = tips.split("\\|");
            if (contents == null || contents.length == 0) {
            } else {
                for (String t : contents) {
                    if (!StringUtils.isEmpty(t))
                        shareTexts.add(t);
                }
            }
        }
    }

    /**
     * Clears the cached duration, so the next getVideoDuration asks the player again, and zeroes
     * the bar, buffer and time labels for a new video.
     */
    private void resetProgress() {
        mVideoDuration = 0;
        mTitleView.setText("");
        mProgressBar.setProgress(0);
        mProgressBar.setSecondaryProgress(0);
        mCurTimeView.setText(FormatUtil.formatDuration(0));
        mTotalTimeView.setText(FormatUtil.formatDuration(0));
        mPlayingBegined = false;
    }

    /**
     * Central view switch; every UI change for a state goes through here, and mState is updated
     * only after the views are set.
     */
    private void setState(int state) {
        // Any pending auto-hide is dropped first so a queued message cannot override the state
        // being entered now.
        mHideHandler.removeCallbacksAndMessages(null);

        showLoading(state == STATE_PREPARING);
        // The control bar shows only for paused, buffering and share; in the playing state it is
        // hidden.
        mControlLayout.setVisibility(!(state == STATE_PAUSED || state == STATE_BUFFERING || state == STATE_SHARE) ? View.GONE
                : View.VISIBLE);
        // Completed and error share the end page; the switch below then picks retry or the
        // replay/next buttons.
        mEndPageLayout.setVisibility(state == STATE_COMPLETED || state == STATE_ERROR ? View.VISIBLE : View.GONE);

        switch (state) {
            case STATE_ERROR:
                mRetryBtn.setVisibility(View.VISIBLE);
                mEndBtnLayout.setVisibility(View.GONE);
                break;
            case STATE_PLAYING:
                // Reaching playing means any seek has finished, so progress updates are accepted
                // again.
                mSeekPending = false;
                break;
            case STATE_COMPLETED:
                showShareLayout();
                break;
            case STATE_IDLE:
                stopProgressAnimation();
                break;
            case STATE_PAUSED:
            case STATE_BUFFERING:
            case STATE_SHARE:
                // The three control-bar states differ only in which inner part shows: buttons when
                // paused, the buffering tip when buffering, share targets in the share state.
                mBtnsLayout.setVisibility(state == STATE_PAUSED ? View.VISIBLE : View.GONE);
                mBufferingTips.setVisibility(state == STATE_BUFFERING ? View.VISIBLE : View.GONE);
                mSharesLayout.setVisibility(state == STATE_SHARE ? View.VISIBLE : View.GONE);
                break;
            default:
                break;
        }
        mState = state;
    }

    private void stopProgressAnimation() {
        animateProgress(false);
    }

    /**
     * End-page layout for a finished video; the share prompt with a random caption appears only
     * when the activity player reports a playing item.
     */
    private void showShareLayout() {
        mRetryBtn.setVisibility(View.GONE);
        mEndBtnLayout.setVisibility(View.VISIBLE);

        DownloadTask task = PlayerFactory.getActivityPlayer().getPlayingItem();
        if (task != null) {
            mShareToTextView.setVisibility(View.VISIBLE);
            mShareToBtn.setVisibility(View.VISIBLE);
            mShareToTextView.setText(pickShareText());
        }
    }

    /**
     * Loading shows the activity player's category, both in the loading caption and as the title,
     * and runs the bar animation; leaving loading stops it.
     */
    private void showLoading(boolean loading) {
        mLoadingLayout.setVisibility(loading ? View.VISIBLE : View.GONE);
        if (loading) {
            String title = PlayerFactory.getActivityPlayer().getCategory();
            mLoadingTitleView.setText(StringUtils.isEmpty(title) ? "正在努力加载" : title + "  正在努力加载");
            mTitleView.setText(title);

            // Resets the fallback handler's position so each loading run starts from the bottom.
            mProgressNum = 0;

            animateProgress(true);
        } else {
            animateProgress(false);
        }
    }

    /**
     * On API 11 and later a single ValueAnimator sweeps the loading bar from 10 to 90 and back
     * every 3 seconds, without end; older systems use mProgressHandler instead.
     */
    @SuppressLint("NewApi")
    private void animateProgress(boolean start) {
        if (start) {
            if (Build.VERSION.SDK_INT >= 11) {
                // The animator is created once and reused, so repeated loading states only restart
                // it.
                if (progressAnim == null) {
                    progressAnim = ValueAnimator.ofInt(10, 90);
                    progressAnim.setTarget(mLoadingProgressBar);
                    progressAnim.setDuration(3000);
                    progressAnim.setRepeatCount(ValueAnimator.INFINITE);
                    progressAnim.setRepeatMode(ValueAnimator.REVERSE);
                    progressAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int val = (Integer) animation.getAnimatedValue();
                            mLoadingProgressBar.setProgress(val);
                        }
                    });
                }

                // Starting an animator that is already running is skipped, which keeps repeated
                // calls from resetting the sweep.
                if (!progressAnim.isRunning())
                    progressAnim.start();
            } else {
                // 旧系统没有ValueAnimator，用Handler逐步推进进度
                mProgressHandler.removeCallbacksAndMessages(null);
                mProgressHandler.sendEmptyMessage(0);
            }
        } else {
            if (Build.VERSION.SDK_INT >= 11) {
                if (progressAnim != null)
                    progressAnim.cancel();
            } else {
                mProgressHandler.removeCallbacksAndMessages(null);
            }
        }

    }

    /**
     * Auto-hide: a delayed message from scheduleHide switches to playing, which hides the control
     * bar.
     */
    private Handler mHideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            setState(STATE_PLAYING);
        }
    };

    /**
     * Dispatches every click on the overlay and its buttons; player actions need mPlayerControl to
     * be set.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.melnodex.oldboy.R.id.main_layout:
                // Taps on the player area toggle the controls: paused shows controls → hide, share
                // panel → resume playback it paused, playing → show controls and auto-hide.
                if (mState != STATE_PREPARING) {
                    if (mState == STATE_PAUSED) {
                        setState(STATE_PLAYING);
                    } else if (mState == STATE_SHARE) {
                        if (mSharePaused)
                            mPlayerControl.togglePlayPause();
                        setState(STATE_PLAYING);
                    } else if (mState == STATE_PLAYING) {
                        setState(STATE_PAUSED);
                        scheduleHide();
                    }
                }
                break;
            case R.id.btn_qq:
            case R.id.btn_qq_b:
                share(SHARE_MEDIA.QQ);
                // After sharing, an analytics event names the target; the button without the "_b"
                // suffix gets the "_END" label from getShareText.
                ThirdPartyAnalytics.Ins_Analytics.logEvent("event_share", getShareText(SHARE_MEDIA.QQ, v.getId() == R.id.btn_qq));
                break;
            case R.id.btn_weixin:
            case R.id.btn_weixin_b:
                share(SHARE_MEDIA.WEIXIN);
                ThirdPartyAnalytics.Ins_Analytics.logEvent("event_share", getShareText(SHARE_MEDIA.WEIXIN, v.getId() == R.id.btn_weixin));
                break;
            case R.id.btn_weixin_zone:
            case R.id.btn_weixin_zone_b:
                share(SHARE_MEDIA.WEIXIN_CIRCLE);
                ThirdPartyAnalytics.Ins_Analytics.logEvent("event_share", getShareText(SHARE_MEDIA.WEIXIN_CIRCLE, v.getId() == R.id.btn_weixin_zone));
                break;
            case R.id.btn_back:
                mListener.onBack();
                break;
            case com.melnodex.oldboy.R.id.btn_share:
                // Opening the share panel pauses playback; tapping the player area in STATE_SHARE
                // resumes only what it paused.
                mSharePaused = mPlayerControl.isPlaying();
                // The pause state is read before toggling, so a video that was already paused
                // stays paused after the panel closes.
                if (mSharePaused) {
                    mPlayerControl.togglePlayPause();
                }
                setState(STATE_SHARE);
                break;
            case com.melnodex.oldboy.R.id.btn_pre:
                mListener.onPrevious();
                break;
            case com.melnodex.oldboy.R.id.btn_play_pause:
                // The icon is set to the opposite action before toggling. Pausing shows the
                // controls with no auto-hide so they stay up, while resuming schedules the
                // controls to hide.
                if (mPlayerControl.isPlaying()) {
                    mPlayBtn.setStatusImage("mv_play", mActivity);
                    setState(STATE_PAUSED);
                } else {
                    mPlayBtn.setStatusImage("mv_pause", mActivity);
                    scheduleHide();
                }
                mPlayerControl.togglePlayPause();
                break;
            case com.melnodex.oldboy.R.id.btn_end_next:
            case com.melnodex.oldboy.R.id.btn_next:
                mListener.onNext();
                break;
            case com.melnodex.oldboy.R.id.btn_retryplay:
                mPlayerControl.retryPlay();
                break;
            case com.melnodex.oldboy.R.id.btn_replay:
                mPlayerControl.replayVideo();
                break;
            default:
                break;
        }
    }

    /**
     * Maps a share target to the analytics label, adding "_END" when end is true; any other target
     * gives an empty string.
     */
    private String getShareText(SHARE_MEDIA type, boolean end) {
        String encodedShareText = "";
        switch (type) {
            case QQ:
                encodedShareText = end ? "QQ_END" : "QQ";
                break;
            case WEIXIN:
                encodedShareText = end ? "WX_END" : "WX";
                break;
            case WEIXIN_CIRCLE:
                encodedShareText = end ? "CIRCLE_END" : "CIRCLE";
                break;
            default:
                break;
        }

        return encodedShareText;
    }

    /**
     * Shares the activity player's current item and logs the share by resourceId; with no playing
     * item nothing happens.
     */
    public void share(SHARE_MEDIA type) {
        DownloadTask task = PlayerFactory.getActivityPlayer().getPlayingItem();
        if (task != null) {
            UserLogReporter.addShareLog(task.resourceId);
            String shareTitle = "分享视频   “";
            String text = shareTitle + task.title + "”  来自  @示例应用 ，快来看看吧！ ";
            String shareUrl = "";
            // Videos from the Melnodex source are linked by resourceId, all others by
            // thirdPartyId.
            if (task.source == SourceType.Melnodex) {
                shareUrl = "http://share.example/bama/share/index.htm?ddvid=" + task.resourceId;
            } else {
                shareUrl = "http://share.example/bama/share/index.htm?ykvid=" + task.thirdPartyId;
            }
            // The same link is both appended to the message text and passed as the target URL.
            ShareManager.getInstance().share(mActivity, task.title, text + shareUrl, task.imageUrl, shareUrl, type);
        }
    }

    /**
     * Caches the player's duration on first use and shows it as the total time. While the player
     * still reports 0 or less, every call asks again.
     */
    private int getVideoDuration() {
        if (mVideoDuration <= 0) {
            mVideoDuration = mPlayerControl.getDuration();
            mTotalTimeView.setText(FormatUtil.formatDuration(mVideoDuration));
        }
        return mVideoDuration;
    }

    @Override
    public void setVisible(boolean visible) {
        mPluginView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    /**
     * Restarts the 4000 ms auto-hide, so repeated calls push the hide further out rather than
     * stacking.
     */
    private void scheduleHide() {
        mHideHandler.removeCallbacksAndMessages(null);
        mHideHandler.sendEmptyMessageDelayed(0, 4000);
    }

    /**
     * Time in the player's units that the bar currently points at, shown while dragging.
     */
    private int mSeekCurrent = 0;
    private boolean mIsTouching = false;
    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // Seeks only when ClickGuard allows this key within its 500 window; otherwise the
            // controls are just scheduled to hide.
            if (ClickGuard.canClick("MainPlayUIController-onStopTrackingTouch", 500)) {
                float point = bar.getProgress();
                // Converts the bar fraction to a position, e.g. progress 250 of max 1000 on a
                // 200000 duration gives 50000.
                int pos = (int) (getVideoDuration() * point / bar.getMax());
                mSeekPending = mPlayerControl.seekTo(pos);
            } else {
                scheduleHide();
            }
            mIsTouching = false;
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // Touching the bar shows the controls and blocks updateProgress until the touch ends.
            mIsTouching = true;
            setState(STATE_PAUSED);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int point, boolean fromUser) {
            // Until the duration is known, or for changes not made by the user, the time label is
            // left alone.
            float remoteTotal = getVideoDuration();
            if (remoteTotal > 0 && fromUser) {
                if (mIsTouching) {
                    mSeekCurrent = (int) (remoteTotal * point / bar.getMax());
                } else {
                    // Off-touch user changes (such as key presses) move the seek value only once
                    // one has been set.
                    if (mSeekCurrent > 0) {
                        mSeekCurrent = (int) (remoteTotal * point / bar.getMax());
                    }
                }
                mCurTimeView.setText(FormatUtil.formatDuration(mSeekCurrent));
            }
        }
    };

    @Override
    public void setDuration(int duration) {
        // Only updates the label; the cached mVideoDuration used for seeking is still read from
        // the player.
        mTotalTimeView.setText(FormatUtil.formatDuration(duration));
    }

    @Override
    public void setBufferProgress(int percent) {
        // Scales the buffer percentage to the per-mille bar range, e.g. 45 gives 450.
        mProgressBar.setSecondaryProgress(percent * 10);
    }

    @Override
    public void updateProgress(int curPos) {
        // Ignored during a drag or an unfinished seek so the bar does not jump back to the old
        // position.
        if (mSeekPending || mIsTouching)
            return;
        int totalDuration = getVideoDuration();
        if (totalDuration == 0)
            return;
        // Per-mille position, e.g. 30000 of 120000 gives 250.
        float progress = curPos * 1000.0f / totalDuration;
        mProgressBar.setProgress((int) progress);
        mCurTimeView.setText(FormatUtil.formatDuration(curPos));
    }

    @Override
    public void onPlayerInfo(int what, int extra) {

    }

    @Override
    public boolean onPlayerError(int what, int extra) {
        // Any player error switches to the end page with the retry button.
        setState(STATE_ERROR);
        return true;
    }

    @Override
    public void onPlaybackResumed() {
        // A resume clears a pending seek and shows the controls briefly before they auto-hide.
        mSeekPending = false;
        setState(STATE_PAUSED);
        scheduleHide();
    }

    @Override
    public void onPlayerStateChanged(PlayState state) {

        Logger.debug("devuser", "state::" + state);

        switch (state) {
            // A new video clears the old progress and returns to the loading screen.
            case PREPAREING:
                resetProgress();
                setState(STATE_PREPARING);
                break;
            case PREPARED:
            case ADSHOW:
            case PLAYING:
                // Ad display also leaves loading, but only real playback sets mPlayingBegined.
                if (state != PlayState.ADSHOW)
                    mPlayingBegined = true;
                // Leaving buffering keeps the control bar up briefly and then auto-hides it,
                // instead of hiding it at once.
                if (mState == STATE_BUFFERING) {
                    setState(STATE_PAUSED);
                    scheduleHide();
                } else {
                    setState(STATE_PLAYING);
                }

                mPlayBtn.setStatusImage("mv_pause", mActivity);
                mSeekPending = false;
                break;
            case BUFFERING:
                // Buffering during preparation is ignored so the loading screen stays up.
                if (mState != STATE_PREPARING)
                    setState(STATE_BUFFERING);
                break;
            case PAUSED:
                setState(STATE_PAUSED);
                mPlayBtn.setStatusImage("mv_play", mActivity);
                break;
            case ERROR:
                setState(STATE_ERROR);
                break;
            case COMPLETED:
                setState(STATE_COMPLETED);
                break;
            default:
                break;
        }

    }

    @Override
    public void onControlsShown() {

    }

    @Override
    public void onControlsHidden() {
    }

    @Override
    public void onDataLoaded(Consumer<Object> callback) {
    }

    @Override
    public void onLoadingDone() {
    }

    @Override
    public void requestStart(Consumer<Object> start) {
        // Starts playback right away; this skin has nothing to wait for.
        start.accept(null, null);
    }

    @Override
    public boolean isPaused() {
        // Paused here means controls shown and the player not playing, since STATE_PAUSED alone is
        // also used while playback runs.
        return mState == STATE_PAUSED && !mPlayerControl.isPlaying();
    }

    @Override
    public void updateAdCount(int count) {
    }

    @Override
    public void onUnknownEvent(int event) {

    }

    /**
     * Lazily created by animateProgress and reused for every loading state.
     */
    ValueAnimator progressAnim;

    @Override
    public boolean isFullScreen() {
        // This skin never reports a fullscreen layout.
        return false;
    }

    private String pickShareText() {
        int length = shareTexts.size();
        // nextInt needs a positive size; loadShareTexts adds at least two captions before any
        // completed state can reach this point.
        Random random = new Random(System.currentTimeMillis());
        int index = random.nextInt(length);
        String text = "";
        if (index >= 0 && index < length) {
            text = shareTexts.get(index);
        } else {
            text = shareTexts.get(0);
        }
        return text;
    }
}
