/*
 * Sits between a playback source and the UI. The inner playerListener takes player events, updates
 * shared state (current item, duration, position, playing flag) and passes each event on to every
 * registered listener. Seek bar drags and progress reports become broadcast intents such as seek
 * and pause. Progress is mapped onto a 0..PROGRESS_MAX scale. onPlayProgress and onBufferProgress
 * share the buffering flag: the first sends a pause broadcast when too little is buffered ahead,
 * and the second sends the pause action again once enough is buffered. Broadcasts and UI-thread
 * work go through the activity read from MainActivity.Instance.
 */
package com.melnodex.oldboy.ui.controller;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.widget.SeekBar;

import com.melnodex.app.log.Logger;
import com.melnodex.base.util.StringUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.listener.SwitchListener;
import com.melnodex.oldboy.message.EventBus;
import com.melnodex.oldboy.message.EventType;
import com.melnodex.oldboy.model.DownloadTask;
import com.melnodex.oldboy.config.AppConstants;
import com.melnodex.oldboy.config.AppState;
import com.melnodex.oldboy.player.StoryPlayerContract;
import com.melnodex.oldboy.player.VolumeController;
import com.melnodex.oldboy.ad.PlayerFactory;
import com.melnodex.oldboy.e.state.PlayMode;
import com.melnodex.oldboy.thirdparty.analytics.ThirdPartyAnalytics;
import com.melnodex.oldboy.ui.format.NotificationHelper;
import com.melnodex.oldboy.ui.view.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class MainPlayController implements SeekBar.OnSeekBarChangeListener {

    /**
     * Callback that forEachListener applies to one listener at a time; each event handler wraps
     * its forwarding call in one.
     */
    private interface ListenerAction {
        void onInvoke(StoryPlayerContract.StoryPlayerListener listener);
    }

    /**
     * Created on the first getInstance call and then kept, so every caller shares the same
     * listeners and playback state.
     */
    private static MainPlayController instance = null;

    /**
     * Range of the seek bar.
     */
    private final int PROGRESS_MAX = 200;
    /**
     * Wall-clock time of the last accepted seek. onStartTrackingTouch zeroes it, so the one-second
     * gate in onStopTrackingTouch only drops stops that arrive without a fresh touch start.
     */
    private long lastSeekTime = 0;
    /**
     * Used for broadcasts, system services and runOnUiThread; bindActivity refreshes it from
     * MainActivity.Instance.
     */
    private FragmentActivity activity;

    public static MainPlayController getInstance() {
        if (instance == null) {
            instance = new MainPlayController();
        }
        return instance;
    }

    /**
     * Reference size for buffered-ahead amounts. onBufferProgress sets it, and onSeekStarted
     * overwrites it with the seek position.
     */
    private long bufferedTotal = 0;
    private long duration = 0;// total time of media.
    private long position = 0;// current time of media.
    /**
     * Amount buffered so far; when it equals bufferedTotal, the seek and progress checks treat the
     * buffer as complete.
     */
    private long bufferedPosition = 0;
    private boolean seeking = false; // the user is dragging the seek bar
    /**
     * Set when onPlayProgress pauses for a low buffer, and cleared by onBufferProgress once enough
     * is buffered ahead.
     */
    private boolean buffering = false;
    /**
     * Gates getPosition, getDuration and seekTo; while it is false they return 0 or do nothing.
     */
    private boolean playerBound = false;
    /**
     * Last item reported by onItemStarted; it goes to each new listener in addListener.
     */
    private DownloadTask currentMedia = null;
    /**
     * Inverse of the flag from the last onPlayingChanged, set in updatePlayState.
     */
    private boolean playing;
    private boolean pendingLoad = false;

    public int getPosition() {
        return playerBound ? VolumeController.getInstance().getVolume() : 0;
    }

    public int getDuration() {
        return playerBound ? VolumeController.getInstance().getMaxVolume() : 0;
    }

    public void seekTo(int msec) {
        if (playerBound) {
            VolumeController.getInstance().applyVolume(msec);
        }
    }

    /**
     * Reads the live state from the playlist player rather than the cached playing field.
     */
    public boolean isPlaying() {
        return PlayerFactory.getPlaylistPlayer().isPlaying();
    }

    private List<StoryPlayerContract.StoryPlayerListener> listeners = new ArrayList<>();

    /**
     * Removing before adding keeps a listener in the list at most once and moves a re-added one to
     * the end. The new listener then gets an immediate onProgressDetail snapshot: current item,
     * duration, position, zero buffer times, and the playing flag in the bufferEmpty slot.
     */
    public void addListener(StoryPlayerContract.StoryPlayerListener listener) {
        if (listener != null) {
            listeners.remove(listener);
            listeners.add(listener);
            listener.onProgressDetail(currentMedia, duration, position, 0L, 0L, playing, false);
        }
    }

    public void removeListener(StoryPlayerContract.StoryPlayerListener listener) {
        listeners.remove(listener);
    }

    /**
     * Receives player events; each handler updates controller state where needed and passes the
     * same event on. shouldIgnore returns false, so no event is filtered out.
     */
    private StoryPlayerContract.StoryPlayerListener playerListener = new StoryPlayerContract.StoryPlayerListener() {

        private boolean shouldIgnore() {
            return false;
        }

        @Override
        public void onSeekCompleted(boolean isNtf, long pos) {
        }

        @Override
        public void onDurationChanged(boolean isNtf, long duration) {
            if (shouldIgnore()) {
                return;
            }
            // Stores the new duration and recomputes progress from the last known position before
            // listeners hear of it.
            onPlayProgress(duration, position);
            // Only this event and play-state changes are passed on via runOnUiThread; the rest
            // reach listeners on whatever thread delivered them.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    forEachListener(new ListenerAction() {
                        @Override
                        public void onInvoke(StoryPlayerContract.StoryPlayerListener listener) {
                            listener.onDurationChanged(isNtf, duration);
                        }
                    });
                }
            });
        }

        @Override
        public void onItemEnded(boolean isNtf, DownloadTask item) {
            forEachListener(new ListenerAction() {
                @Override
                public void onInvoke(StoryPlayerContract.StoryPlayerListener listener) {
                    if (listener != null) {
                        listener.onItemEnded(isNtf, item);
                    }
                }
            });
        }

        @Override
        public void onSeekStarted(boolean isNtf, long pos) {
            if (shouldIgnore()) {
                return;
            }
            // The seek position is stored in bufferedTotal, which the seek-bar and buffer checks
            // use as their buffer reference.
            bufferedTotal = pos;
            forEachListener(new ListenerAction() {
                @Override
                public void onInvoke(StoryPlayerContract.StoryPlayerListener listener) {
                    listener.onSeekStarted(isNtf, pos);
                }
            });
        }

        @Override
        public void onItemStarted(boolean isNtf, DownloadTask item) {
            if (shouldIgnore()) {
                return;
            }
            // A started item clears pendingLoad and becomes the snapshot item handed to later
            // listeners.
            pendingLoad = false;
            currentMedia = item;
            forEachListener(new ListenerAction() {
                @Override
                public void onInvoke(StoryPlayerContract.StoryPlayerListener listener) {
                    if (listener != null) {
                        listener.onItemStarted(isNtf, item);
                    }
                }
            });
        }


        @Override
        public void onTimeUpdate(boolean isNtf, long time) {
            if (shouldIgnore()) {
                return;
            }
            // Only position changes here; the progress and buffer checks run in onPlayProgress,
            // not on every time update.
            position = time;
            forEachListener(new ListenerAction() {
                @Override
                public void onInvoke(StoryPlayerContract.StoryPlayerListener listener) {
                    listener.onTimeUpdate(isNtf, time);
                }
            });
        }

        @Override
        public void onBufferChanged(boolean isNtf, int percentage, int position, int total) {
        }

        @Override
        public void onPlayingChanged(boolean isNtf) {
            if (shouldIgnore()) {
                return;
            }
            // updatePlayState applies the play-state and notification updates on the UI thread.
            updatePlayState(isNtf);
        }

        @Override
        public void onLoopChanged(boolean isNtf) {
            if (shouldIgnore()) {
                return;
            }
            forEachListener(new ListenerAction() {
                @Override
                public void onInvoke(StoryPlayerContract.StoryPlayerListener listener) {
                    if (listener != null) {
                        listener.onLoopChanged(isNtf);
                    }
                }
            });
        }

        @Override
        public void onStart() {
            if (shouldIgnore()) {
                return;
            }
            forEachListener(new ListenerAction() {
                @Override
                public void onInvoke(StoryPlayerContract.StoryPlayerListener listener) {
                    if (listener != null) {
                        listener.onStart();
                    }
                }
            });
        }

        @Override
        public void onProgressDetail(DownloadTask item, long itemDuration, long playPosition, long startBufferTime, long endBufferTime, boolean bufferEmpty, boolean bufferFull) {
            if (shouldIgnore()) {
                return;
            }
            forEachListener(new ListenerAction() {
                @Override
                public void onInvoke(StoryPlayerContract.StoryPlayerListener listener) {
                    if (listener != null) {
                        listener.onProgressDetail(item, itemDuration, playPosition, startBufferTime, endBufferTime, bufferEmpty, bufferFull);
                    }
                }
            });
        }
    };

    /**
     * getInstance is the only way to create the controller; it copies MainActivity.Instance, and
     * bindActivity repeats this later.
     */
    private MainPlayController() {
        this.activity = (FragmentActivity) MainActivity.Instance;
    }

    public void bindActivity() {
        this.activity = (FragmentActivity) MainActivity.Instance;
    }

    /**
     * Re-reads MainActivity.Instance on each resume, so broadcasts and UI posts go through the
     * current activity.
     */
    public void onResume() {
        bindActivity();
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onCreate() {
    }

    public void onDestroy() {
    }

    private final String logTag = "MainPlayController";

    /**
     * Broadcasts the pause action and logs the analytics event only while the playlist player
     * reports playing; otherwise nothing is sent.
     */
    public void pausePlayback() {
        if (isPlaying()) {
            Intent intent = new Intent("melnodex.child.story.pause");
            activity.sendBroadcast(intent);
            ThirdPartyAnalytics.Ins_Analytics.logEvent("ActPlayOperate", "VideoPlayOrPause");
        }
    }

    /**
     * Sends the stop action whatever the current play state.
     */
    public void stopPlayback() {
            Intent intent = new Intent("melnodex.child.story.stop");
            activity.sendBroadcast(intent);
    }


    /**
     * A positive minutes value goes to the sleep timer and CIRCLE is used. Zero or a negative
     * value finishes the timer and the given mode is used.
     */
    public void startPlayMode(int minutes, PlayMode mode) {
        if (minutes > 0) {
            SleepTimer.getInstance().onSleepUpdate(false, minutes);
            notifyPlayEvent(PlayMode.CIRCLE);
        } else {
            SleepTimer.getInstance().finish();
            PlayMode pm = mode;
            notifyPlayEvent(pm);
        }
    }

    /**
     * Registers a callback on OBSERVER_PLAY that calls PlayStateSetter.apply(false) when the event
     * bus runs it.
     */
    private void notifyPlayEvent(final PlayMode mode) {
        EventBus.getInstance().register(EventType.OBSERVER_PLAY, new EventBus.EventCallback<SwitchListener>() {
            @Override
            public void execute() {
                PlayStateSetter.apply(false);
            }
        });
    }

    private void broadcastAction(String action) {
        broadcastAndLog(null, null, action);
    }

    /**
     * Sends through MainActivity.Instance rather than the activity field. The analytics event is
     * logged only for a non-empty id, so broadcastAction, which passes null, never logs.
     */
    private void broadcastAndLog(String id, String property, String action) {
        Intent intent = new Intent(action);
        MainActivity.Instance.sendBroadcast(intent);

        if (!StringUtils.isEmpty(id)) {
            ThirdPartyAnalytics.Ins_Analytics.logEvent(id, property);
        }
    }


    /**
     * Size is read on every pass, so a listener added by a callback during dispatch is also
     * invoked in the same loop.
     */
    private void forEachListener(ListenerAction action) {
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                action.onInvoke(listeners.get(i));

            }
        }
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    /**
     * Marks a drag in progress so onPlayProgress stops moving the bar, and zeroes lastSeekTime so
     * the following stop is accepted.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        lastSeekTime = 0;
        seeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        long curSeekTime = System.currentTimeMillis();
        // Stops within one second of the last accepted seek send nothing, but seeking is still
        // cleared below.
        if (curSeekTime - lastSeekTime > 1000L) {
            lastSeekTime = curSeekTime;
            // Both values are on the 0..PROGRESS_MAX scale; secondary progress is the buffered
            // mark.
            int seekBarProgress = seekBar.getProgress();
            int seekSecondaryBarProgress = seekBar.getSecondaryProgress();

            // 1. seekBar.progress < seekBar.secondaryProgress
            if (seekBarProgress < seekSecondaryBarProgress) {

                //	calculate seek positon
                long seekTime = duration * seekBarProgress / PROGRESS_MAX;

                //	2. buffering is completed
                if (bufferedPosition == bufferedTotal) {
                    // Every branch here sends the same seek and differs only in its log tag.
                    // Example: duration 300000 and progress 50 give 300000 * 50 / 200 = 75000.
                    sendSeek((int) seekTime);
                    Logger.log(logTag, "sendSeekEvent 5");
                }
                //	3. not buffering and little data buffered ahead of the new position
                else if (!buffering && (seekSecondaryBarProgress - seekBarProgress) * bufferedTotal / PROGRESS_MAX <= AppConstants.BUFFER_PAUSE_LEN) {
                    sendSeek((int) seekTime);
                    Logger.log(logTag, "sendSeekEvent 1");
                }
                //	4. buffering and enough data buffered ahead of the new position
                else if (buffering && (seekSecondaryBarProgress - seekBarProgress) * bufferedTotal / PROGRESS_MAX >= AppConstants.BUFFER_RESUME_LEN) {
                    sendSeek((int) seekTime);
                    Logger.log(logTag, "sendSeekEvent 2");
                }
                //	5. any other case
                else {
                    sendSeek((int) seekTime);
                    Logger.log(logTag, "sendSeekEvent 3");
                }
            }
//	 		6. seekbar to the last
            else if (seekBarProgress == PROGRESS_MAX) {
                // A drag to the very end seeks to the full duration. A drag at or past the
                // buffered mark, but short of the end, sends no seek.
                sendSeek((int) duration);
                Logger.log(logTag, "sendSeekEvent 4");
            }
        }
        // Cleared on every path so that progress updates move the bar again.
        seeking = false;
    }

    private void updatePlayState(final boolean isNtf) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // isNtf true means playback stopped: playing becomes false and the notification
                // shows the start icon, while false shows the pause icon.
                playing = !isNtf;
                forEachListener(new ListenerAction() {
                    @Override
                    public void onInvoke(StoryPlayerContract.StoryPlayerListener listener) {
                        listener.onPlayingChanged(isNtf);
                    }
                });
                // The notification is touched only when NotificationHelper.noti exists; posting
                // under the same id replaces the shown notification instead of adding one.
                if (android.os.Build.VERSION.SDK_INT >= 14) {
                    NotificationManager notificationManager = (NotificationManager) activity.getSystemService(activity.NOTIFICATION_SERVICE);
                    if (null != NotificationHelper.noti) {
                        if (isNtf) {
                            NotificationHelper.noti.contentView.setImageViewResource(R.id.paly_pause_music, R.drawable.player_start_selector);
                        } else {
                            NotificationHelper.noti.contentView.setImageViewResource(R.id.paly_pause_music, R.drawable.player_pause_selector);
                        }
                        notificationManager.notify(67329, NotificationHelper.noti);
                    }
                }
            }
        });
    }


    /**
     * Maps pos onto 0..PROGRESS_MAX in long arithmetic and returns 0 for a zero total. Example:
     * total 240000 and pos 60000 give 200 * 60000 / 240000 = 50.
     */
    private int calcProgressPercent(long total, long pos) {
        return total == 0 ? 0 : (int) (PROGRESS_MAX * pos / total);
    }

    /**
     * Duration is stored even during a drag. The position update and buffer check are skipped
     * while seeking or when duration is not positive.
     */
    public void onPlayProgress(long duration, long position) {
        this.duration = duration;

        // 1. updating seeking seekbar may cause flash
        if (this.duration <= 0 || seeking) {
            return;
        }

        this.position = position;
        if (this.duration <= 0 || this.position < 0) {
            return;
        }

        int playingWidth = calcProgressPercent(this.duration, this.position);

        // 2. buffer is not full
        if (bufferedPosition != bufferedTotal && bufferedTotal != 0 && !buffering) {
            int bufferingWidth = calcProgressPercent(bufferedTotal, bufferedPosition);

            // Pauses only when playback is behind the buffered mark and the gap, scaled back by
            // bufferedTotal, is at most BUFFER_PAUSE_LEN. Example: bufferingWidth 60, playingWidth
            // 50 and bufferedTotal 1000 give 10 * 1000 / 200 = 50.
            if (playingWidth < bufferingWidth && (bufferingWidth - playingWidth) * bufferedTotal / PROGRESS_MAX <= AppConstants.BUFFER_PAUSE_LEN) {

                // 3. little data buffered ahead, pause until more is buffered
                if (bufferingWidth < 190) {
                    // Set before the broadcast so the next onBufferProgress can release the pause.
                    // At 190 or more out of 200, the buffer counts as nearly complete and no pause
                    // is sent.
                    buffering = true;
                    broadcastAction("melnodex.child.story.pause");
                }
            }
        }
    }

    /**
     * Stores the new figures before checking them, so a zero total or negative position is still
     * kept but releases nothing.
     */
    public void onBufferProgress(long bufferedTotal, long bufferedPosition) {
        this.bufferedTotal = bufferedTotal;
        this.bufferedPosition = bufferedPosition;

        if (0 >= this.bufferedTotal || this.bufferedPosition < 0) {
            return;
        }

        // A complete buffer maps straight to PROGRESS_MAX; otherwise, for example, position 500 of
        // total 1000 gives 200 * 500 / 1000 = 100.
        int bufferingWidth = this.bufferedTotal == this.bufferedPosition ? PROGRESS_MAX : (int) (PROGRESS_MAX * this.bufferedPosition / this.bufferedTotal);

        // if buffering and enough data is buffered, wake up.
        if (buffering && ((bufferingWidth - calcProgressPercent(this.duration, this.position)) * this.bufferedTotal / PROGRESS_MAX >= AppConstants.BUFFER_RESUME_LEN || bufferingWidth == PROGRESS_MAX)) {
            // Sends the pause action again once the gap ahead of playback reaches
            // BUFFER_RESUME_LEN or the buffer is complete. Clearing buffering makes this fire once
            // per low-buffer pause.
            Intent intent = new Intent("melnodex.child.story.pause");
            activity.sendBroadcast(intent);
            Logger.log(logTag, "sendSeekEvent 6");
            buffering = false;
        }

    }

    /**
     * Carries the position under pos with local set to false; callers pass values on the duration
     * scale.
     */
    private void sendSeek(int time) {
        Intent intent = new Intent("melnodex.child.story.seek");
        intent.putExtra("local", false);
        intent.putExtra("pos", time);
        activity.sendBroadcast(intent);
    }


}
