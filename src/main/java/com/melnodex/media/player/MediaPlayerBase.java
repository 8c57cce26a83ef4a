package com.melnodex.media.player;

/**
 * Base of the audio players: a state and six listeners.
 */
public abstract class MediaPlayerBase {

    public interface OnPreparedListener {
        void onPrepared(MediaPlayerBase player);
    }

    public interface OnStartedListener {
        void onStarted(MediaPlayerBase player);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayerBase player);
    }

    public interface OnErrorListener {
        void onError(MediaPlayerBase player, int what, int extra);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayerBase player, int percent);
    }

    public interface OnStateChangedListener {
        void onStateChanged(MediaPlayerBase player, int from, int to);
    }

    protected OnPreparedListener preparedListener;
    protected OnStartedListener startedListener;
    protected OnCompletionListener completionListener;
    protected OnErrorListener errorListener;
    protected OnBufferingUpdateListener bufferingListener;
    protected OnStateChangedListener stateListener;
    protected boolean autoPlay = true;
    private int state;

    public void setOnPreparedListener(OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        completionListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        errorListener = l;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
        bufferingListener = l;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** Prepared or paused. */
    public boolean canResume() {
        return state == 2 || state == 3;
    }

    protected void notifyReset(boolean clear) {
        if (clear) {
            state = 0;
        }
    }

    public abstract boolean play(String uri);

    public abstract void pause();

    public abstract void resume();

    public abstract void stop();

    public abstract void reset();

    public abstract void release();

    public abstract int getCurrentPosition();

    public abstract void seekTo(int position);

    public abstract int getDuration();

    public abstract boolean isPlaying();

    public abstract void setLooping(boolean looping);

    public abstract void setVolume(float left, float right);

    public abstract boolean canPlayUri(String scheme);

    public abstract int getVolume();

    public abstract void setMuted(boolean muted);
}
