/*
 * Provides one shared AudioPlayer, reached through getInstance, on which every method does nothing
 * or returns a fixed value: null for the MediaPlayer, false for each state query and for seekTo,
 * and 0 for the position.
 */
package com.melnodex.oldboy.player2;

import android.media.MediaPlayer;

import com.melnodex.oldboy.model.PlayList;

public class AudioPlayerImpl implements AudioPlayer {
    private static final String TAG = "AudioPlayerImpl";
    /**
     * Built eagerly when the class loads, so getInstance returns this same object on every call
     * without any locking.
     */
    private static AudioPlayerImpl instance = new AudioPlayerImpl();

    public static AudioPlayerImpl getInstance() {
        return instance;
    }

    @Override
    public void setListener(PlayList listener) {

    }

    @Override
    public MediaPlayer getMediaPlayer() {
        // Returns null, so a caller cannot reach a MediaPlayer through this object and must check
        // before using the result.
        return null;
    }

    @Override
    public void start() {
    }

    @Override
    public void pause() {

    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public boolean seekTo(int time) {

        return false;
    }

    @Override
    public int getPosition() {
        return 0;
    }

    @Override
    public void stop() {

    }

    @Override
    public void release() {

    }

    @Override
    public boolean isPrepared() {
        return false;
    }

    @Override
    public boolean isCompleted() {
        return false;
    }

    @Override
    public boolean isReleased() {
        return false;
    }

    @Override
    public void reset() {

    }
}
