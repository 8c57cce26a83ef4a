/*
 * Holds the playback engine and the current PlayList queue used by the concrete players, and
 * answers state queries from them. Queue getters return null, an empty string or -1 when no queue
 * is set; engine getters return 0 or false when the engine is null. Queue-dependent engine calls
 * such as pause, canNext and isEngineError run only when isPrepared finds a queue with a valid
 * index. After destroy releases the engine, the engine-null defaults apply.
 */
package com.melnodex.oldboy.ad;

import android.content.Context;
import android.media.MediaPlayer;

import com.melnodex.app.util.ClickGuard;
import com.melnodex.app.util.ToastUtils;
import com.melnodex.oldboy.config.AppState;
import com.melnodex.oldboy.model.DownloadTask;
import com.melnodex.oldboy.model.PlayList;
import com.melnodex.oldboy.model.TaskList;
import com.melnodex.oldboy.player.engine.PlayEngine;
import com.melnodex.oldboy.ui.view.MainActivity;

import java.util.HashSet;

public abstract class BasePlayer implements Player {
    public   static Context mContext;
    protected PlayEngine engine;
    protected PlayList currentItem = null;
    /**
     * Static, so one set is shared by every BasePlayer instance; hasError checks ids against it.
     */
    public  static HashSet<Integer> mErrorList = new HashSet<Integer>();

    public BasePlayer() {

    }

    public MediaPlayer getMediaPlayer() {
        return engine != null ? engine.getMediaPlayer() : null;
    }

    @Override
    public boolean isPrepared() {
        PlayList item = getQueueItem();
        return item != null && item.hasValidIndex();
    }

    @Override
    public boolean hasError(int sourceId) {
        return mErrorList.contains(sourceId);
    }

    @Override
    public boolean playWithMode(DownloadTask item, TaskList source, int sourceIndex) {
        return doPlay(item, source, sourceIndex);
    }

    /**
     * Returns false here, so playWithMode fails unless a subclass overrides this, which neither
     * ActivityPlayer nor PlaylistPlayer does.
     */
    public boolean doPlay(DownloadTask item, TaskList source, int sourceIndex) {
        return false;
    }

    protected void showMobileTip() {
        // Shown at most once while AppState.PLAY_MOBILE_TIP stays false: setting it afterwards
        // silences later calls, and nothing happens off a mobile network.
        if (!AppState.PLAY_MOBILE_TIP && ClickGuard.isMobileNetwork(MainActivity.Instance)) {
            ToastUtils.show("手机正在使用移动网络，请注意流量");
            AppState.PLAY_MOBILE_TIP = true;
        }
    }

    @Override
    public boolean canNext() {
        return isPrepared() ? engine.hasNext() : false;
    }

    @Override
    public boolean canPrevious() {
        return isPrepared() ? engine.hasPrevious() : false;
    }

    @Override
    public void pause() {
        if (isPrepared())
            engine.pause();
    }

    @Override
    public void stop() {
        if (engine != null)
            engine.stop();
    }

    @Override
    public boolean isEngineError(int error) {
        return isPrepared() ? engine.isError(error) : false;
    }

    @Override
    public DownloadTask getCurrentItem() {
        PlayList item = getQueueItem();
        return item != null ? item.getCurrent() : null;
    }

    @Override
    public String getTitle() {
        DownloadTask item = getCurrentItem();
        // An empty string, not null, is returned with no current item, so callers can display it
        // directly.
        return item != null ? item.title : "";
    }

    @Override
    public String getPath() {
        PlayList item = getQueueItem();
        return item != null ? item.getSourceId() : "";
    }

    @Override
    public int getCurrentId() {
        PlayList item = getQueueItem();
        return item != null ? item.getCurrentId() : -1;
    }

    @Override
    public int getPosition() {
        return engine == null ? 0 : engine.getPosition();
    }

    @Override
    public PlayList getQueueItem() {
        return currentItem;
    }

    @Override
    public DownloadTask getPlayingItem() {
        PlayList item = getQueueItem();
        return item != null ? item.getCurrent() : null;
    }

    @Override
    public String getCategory() {
        PlayList item = getQueueItem();
        return item != null ? item.getCurrentTitle() : "";
    }

    @Override
    public int getSourceIndex() {
        PlayList item = getQueueItem();
        return item != null ? item.getCurrentIndex() : -1;
    }

    @Override
    public boolean isBuffering() {
        return engine == null ? false : engine.isBuffering();
    }

    @Override
    public boolean isPlaying() {
        return engine != null && engine.isPlaying();
    }

    @Override
    public boolean isCurrentRequest(int courseId) {
        // getPlayingIndex yields the current task id, or -1 with no queue, so this compares task
        // ids, not positions.
        return getPlayingIndex() == courseId;
    }

    @Override
    public boolean isCurrentEpisode(int selectionId) {
        return getCurrentId() == selectionId;
    }

    @Override
    public void removeEpisode(int id) {
        // Only acts when the id matches the current item. It stops the engine, if any, then empties
        // the queue.
        if (getCurrentId() == id) {
            if (engine != null)
                engine.stop();
            PlayList item = getQueueItem();
            if (item != null) {
                item.clear();
            }
        }
    }

    @Override
    public void updateSelection(int id, int selectionId) {
        // Only acts on the queue whose current id matches; the selection is then removed from that
        // queue by id.
        if (getCurrentId() == id) {
            int playingIndex = getPlayingIndex();
            if (playingIndex == selectionId) {
                canPrevious();
            }
            getQueueItem().removeById(selectionId);
        }
    }

    @Override
    public int getPlayingIndex() {
        PlayList item = getQueueItem();
        // Returns the queue's current task id, not an index; -1 when no queue is set.
        return item != null ? item.getCurrentTaskId() : -1;
    }

    @Override
    public void destroy() {
        if (engine != null) {
            // Nulling the field after release makes a second destroy do nothing and turns stop,
            // getPosition, isPlaying and isBuffering into no-ops or defaults.
            engine.release();
            engine = null;
        }
    }

}
