/*
 * Defines the playback contract that BasePlayer implements for both ActivityPlayer and
 * PlaylistPlayer; PlayerFactory returns players typed as this interface so callers need not know
 * which one they hold.
 */
package com.melnodex.oldboy.ad;

import android.media.MediaPlayer;

import com.melnodex.oldboy.model.DownloadTask;
import com.melnodex.oldboy.model.PlayList;
import com.melnodex.oldboy.model.TaskList;

import java.util.List;

public interface Player {
    //底层播放接口
    MediaPlayer getMediaPlayer();

    String getCategory();

    int getPlayingIndex();

    int getSourceIndex();

    PlayList getQueueItem();

    String getPath();

    String getTitle();

    DownloadTask getPlayingItem();

    int getCurrentId();

    void destroy();

    int getPosition();

    void setVolume(int volume);

    boolean canNext();

    boolean canPrevious();

    void removeEpisode(int courseId);

    void updateSelection(int courseId, int selected);

    void stop();

    boolean isPrepared();

    boolean isBuffering();

    boolean isPlaying();

    boolean isCurrentRequest(int id);

    boolean isCurrentEpisode(int id);

    boolean isEngineError(int error);

    boolean hasError(int error);

    DownloadTask getCurrentItem();

    void pause();

    boolean playWithMode(DownloadTask task, TaskList list, int index);

    /**
     * ActivityPlayer hands the queue to VideoPlayActivity, while PlaylistPlayer starts the engine
     * directly; both return false when playback is refused.
     */
    boolean playList(DownloadTask task, List<DownloadTask> list, int index);
}
