package com.melnodex.oldboy.player.engine;

import com.melnodex.oldboy.model.PlayList;
import com.melnodex.oldboy.player2.EmptyAudioPlayer;

/**
 * The engine of the screen player: the opened screen plays, so this plays nothing itself.
 */
public class VideoEngine extends EmptyAudioPlayer implements PlayEngine {
    @Override
    public void play(PlayList list) {
    }

    @Override
    public boolean hasNext() {
        // No queue here, so there is never a next or previous item.
        return false;
    }

    @Override
    public boolean hasPrevious() {
        return false;
    }

    @Override
    public boolean isError(int resourceId) {
        return false;
    }

    @Override
    public boolean isBuffering() {
        return false;
    }
}
