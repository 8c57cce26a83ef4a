/*
 * Declares the operations an audio player offers: start, pause, stop, seeking, position, release
 * and reset, state queries, and a PlayList registered as listener.
 */
package com.melnodex.oldboy.player2;

import android.media.MediaPlayer;

import com.melnodex.oldboy.model.PlayList;

public interface AudioPlayer {
    void setListener(PlayList listener);

    MediaPlayer getMediaPlayer();

    void start();

    void pause();

    boolean isPlaying();

    boolean seekTo(int time);

    int getPosition();

    void stop();

    void release();

    boolean isPrepared();

    boolean isCompleted();

    boolean isReleased();

    void reset();
}
