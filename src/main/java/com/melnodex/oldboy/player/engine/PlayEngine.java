package com.melnodex.oldboy.player.engine;

import android.media.MediaPlayer;

import com.melnodex.oldboy.model.PlayList;

/**
 * What a player drives: it plays a queue and answers about it.
 */
public interface PlayEngine {
    void play(PlayList list);

    /** Pauses when playing, else resumes. */
    void pause();

    void stop();

    void release();

    boolean hasNext();

    boolean hasPrevious();

    /**
     * Asks by resource id, not by queue position.
     */
    boolean isError(int resourceId);

    boolean isBuffering();

    boolean isPlaying();

    int getPosition();

    /**
     * May be null; PlayerManager always returns null.
     */
    MediaPlayer getMediaPlayer();
}
