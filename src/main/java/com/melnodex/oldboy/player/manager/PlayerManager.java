/*
 * A lazily created singleton that plays a PlayList's current item through one NetMediaPlayer,
 * which is built on first use together with its listeners. playCurrent prefers the local file that
 * DownloadManager reports for the item, falls back to the item's url, and starts playback on
 * TaskExecutor. On completion it moves the list on and plays again while a next item exists.
 * Errors and failed starts add the item's resourceId to failedIds, which isError consults.
 */
package com.melnodex.oldboy.player.manager;

import android.media.MediaPlayer;
import android.net.Uri;

import com.melnodex.media.player.MediaPlayerBase;
import com.melnodex.oldboy.download.DownloadManager;
import com.melnodex.oldboy.kuaixiu.TaskExecutor;
import com.melnodex.oldboy.model.DownloadTask;
import com.melnodex.oldboy.model.PlayList;
import com.melnodex.oldboy.player.NetMediaPlayer;
import com.melnodex.oldboy.player.engine.PlayEngine;

import java.util.HashSet;

/**
 * The background engine: plays a queue's current item through NetMediaPlayer, a downloaded file
 * before the stream, and moves on when an item completes.
 */
public class PlayerManager implements PlayEngine {
    private static PlayerManager sInstance;

    private NetMediaPlayer player;
    private PlayList list;
    private volatile boolean buffering;
    /**
     * Ids are only ever added, so an id stays failed across later plays and after release.
     */
    private final HashSet<Integer> failedIds = new HashSet<Integer>();

    public static synchronized PlayerManager getInstance() {
        if (sInstance == null) {
            sInstance = new PlayerManager();
        }
        return sInstance;
    }

    private synchronized NetMediaPlayer getPlayer() {
        if (player == null) {
            player = new NetMediaPlayer();
            player.setOnCompletionListener(new MediaPlayerBase.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayerBase p) {
                    // At the last item, completion does nothing and leaves the player completed.
                    if (hasNext()) {
                        list.next();
                        playCurrent();
                    }
                }
            });
            player.setOnErrorListener(new MediaPlayerBase.OnErrorListener() {
                @Override
                public void onError(MediaPlayerBase p, int what, int extra) {
                    DownloadTask item = list == null ? null : list.getCurrent();
                    if (item != null) {
                        failedIds.add(item.resourceId);
                    }
                }
            });
            player.setOnBufferingUpdateListener(new MediaPlayerBase.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayerBase p, int percent) {
                    // Any percent below 100 counts as buffering: 60 sets the flag and 100 clears
                    // it.
                    buffering = percent < 100;
                }
            });
        }
        return player;
    }

    @Override
    public void play(PlayList list) {
        this.list = list;
        playCurrent();
    }

    private void playCurrent() {
        // item and uri are fixed here, so a later change of list does not change what the
        // background run plays or marks as failed.
        final DownloadTask item = list == null ? null : list.getCurrent();
        if (item == null) {
            return;
        }
        Uri local = DownloadManager.getInstance().getLocalUri(item.resourceId);
        final String uri = local != null ? local.toString() : item.url;
        final NetMediaPlayer p = getPlayer();
        // NetMediaPlayer prepares synchronously, so it plays off the main thread.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (!p.play(uri)) {
                    failedIds.add(item.resourceId);
                }
            }
        });
    }

    @Override
    public void pause() {
        // getPlayer creates a player when none exists, so pause or stop after release builds a
        // fresh one; on a player that is not playing, pause means resume.
        NetMediaPlayer p = getPlayer();
        if (p.isPlaying()) {
            p.pause();
        } else {
            p.resume();
        }
    }

    @Override
    public void stop() {
        getPlayer().reset();
    }

    @Override
    public synchronized void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        // With the list cleared, hasNext, hasPrevious and playCurrent treat the engine as having
        // no queue.
        list = null;
    }

    @Override
    public boolean hasNext() {
        // The field is read once so that every check applies to the same list, even if release
        // clears it meanwhile.
        PlayList l = list;
        return l != null && l.hasValidIndex() && !l.isLast();
    }

    @Override
    public boolean hasPrevious() {
        PlayList l = list;
        return l != null && l.hasValidIndex() && !l.isFirst();
    }

    @Override
    public boolean isError(int resourceId) {
        return failedIds.contains(resourceId);
    }

    @Override
    public boolean isBuffering() {
        // A stale flag is ignored unless the player is actually playing.
        return buffering && isPlaying();
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public int getPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    @Override
    public MediaPlayer getMediaPlayer() {
        // This engine exposes no android MediaPlayer, so callers always get null.
        return null;
    }
}
