/*
 * Implements AudioPlayer with no playback at all: control calls do nothing, the MediaPlayer is
 * null, every state query and seekTo report false, and the position is 0, so it can stand wherever
 * some AudioPlayer is required.
 */
package com.melnodex.oldboy.player2;

import android.media.MediaPlayer;

import com.melnodex.oldboy.model.PlayList;

public class EmptyAudioPlayer implements AudioPlayer {

    @Override
    public void setListener(PlayList listener) {

    }

    @Override
    public MediaPlayer getMediaPlayer() {
        return null;
    }

    @Override
    public void stop() {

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
        // Reports failure for any time value, negative or not, since nothing is ever loaded.
        return false;
    }

    @Override
    public int getPosition() {
        return 0;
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
