/*
 * Plays a PlayList directly on the engine, using the instance held by DuoService. playList warns
 * once about mobile data, then playItem installs the queue as current and starts the engine.
 */
package com.melnodex.oldboy.ad;

import android.app.Activity;

import com.melnodex.app.log.Logger;
import com.melnodex.oldboy.model.DownloadTask;
import com.melnodex.oldboy.model.PlayList;
import com.melnodex.oldboy.player.engine.PlayEngine;
import com.melnodex.oldboy.service.DuoService;

import java.util.HashSet;
import java.util.List;

public class PlaylistPlayer extends BasePlayer {
    private static String tag = "DuoPlayer";
    public  static Activity mActivity;
    public  static HashSet<Integer> mErrorList = new HashSet<Integer>();
    private HashSet<Integer> playedIds = new HashSet<Integer>();

    public PlaylistPlayer(PlayEngine engine) {
        super();
        if (engine != null)
            this.engine = engine;
    }

    public static PlaylistPlayer getInstance() {
        // Before DuoService has a player, a new instance with no engine is returned, and its
        // playItem returns false for every request.
        if (DuoService.getPlayer() == null) {
            Logger.error(tag, "还没有初始化好");
            return new PlaylistPlayer(null);
        }
        return DuoService.getPlayer();
    }

    @Override
    public boolean playList(DownloadTask item, List<DownloadTask> list, int index) {
        showMobileTip();
        return playItem(new PlayList(item, list, index), 0);
    }

    private boolean playItem(PlayList item, int errorCount) {
        if (engine == null || item == null)
            return false;

        // Requesting the task already playing returns true without restarting the engine or
        // replacing the queue.
        if (isCurrentRequest(item.getCurrentTaskId()))
            return true;

        // The retry count is stored on the queue; calls from playList always pass 0.
        item.repeatCount = errorCount;
        if (item.hasValidIndex()) {
            currentItem = item;
            engine.play(item);
            return true;
        }
        return false;
    }

    @Override
    public void setVolume(int volume) {
    }
}
