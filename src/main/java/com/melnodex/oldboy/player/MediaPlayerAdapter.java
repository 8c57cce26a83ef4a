/*
 * Holds the playback state code and a single listener shared by the concrete players. A player
 * calls notifyStateChanged to store a new code and tell the listener, or notifyReset to drop back
 * to idle without telling it; release calls stopPlayback.
 */
package com.melnodex.oldboy.player;

import android.view.SurfaceHolder;

/**
 * Base of the video players: one listener and a state, -1 error, 0 idle, 1 preparing,
 * 2 prepared, 3 paused, 4 playing, 5 completed.
 */
public abstract class MediaPlayerAdapter {

    public interface MvFragmentListener {
        void onStateChanged(MediaPlayerAdapter player);

        void onCompletion(MediaPlayerAdapter player);

        void onPrepared(MediaPlayerAdapter player);

        boolean onError(MediaPlayerAdapter player, int what, int extra);

        void onInfo(MediaPlayerAdapter player, int what, int extra);

        void onBufferingUpdate(MediaPlayerAdapter player, int percent);

        void onVideoSizeChanged(MediaPlayerAdapter player, int width, int height);
    }

    /**
     * notifyStateChanged skips the call when this is null.
     */
    protected MvFragmentListener listener;
    private int state = 0;

    public void setListener(MvFragmentListener listener) {
        this.listener = listener;
    }

    protected void notifyStateChanged(int state) {
        this.state = state;
        if (listener != null) {
            listener.onStateChanged(this);
        }
    }

    /**
     * With clear false nothing changes; with clear true the state returns to 0 without calling the
     * listener.
     */
    protected void notifyReset(boolean clear) {
        if (clear) {
            state = 0;
        }
    }

    public int getState() {
        return state;
    }

    public boolean isCompleted() {
        // This is true only after a subclass reports 5, until notifyReset(true) or another state
        // replaces it.
        return state == 5;
    }

    public void release() {
        stopPlayback();
    }

    public abstract int getVideoWidth();

    public abstract int getVideoHeight();

    public abstract void setDisplay(SurfaceHolder holder);

    public abstract void resume();

    public abstract boolean playVideo(String path);

    public abstract void restart();

    public abstract void stopPlayback();

    public abstract int getAudioSessionId();
}
