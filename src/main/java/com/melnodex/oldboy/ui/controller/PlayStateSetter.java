/*
 * Pushes a playback on/off flag through the event bus: apply dispatches an OBSERVER_PLAY event
 * whose callback passes the captured flag to onEnabledChanged of the callback's observer.
 */
package com.melnodex.oldboy.ui.controller;

import com.melnodex.oldboy.listener.SwitchListener;
import com.melnodex.oldboy.message.EventBus;
import com.melnodex.oldboy.message.EventType;

/** Tells the play-state observers whether playback is enabled. */
final class PlayStateSetter {
    static void apply(final boolean enabled) {
        EventBus.getInstance().dispatch(EventType.OBSERVER_PLAY, new EventBus.EventCallback<SwitchListener>() {
            @Override
            public void call() {
                observer.onEnabledChanged(enabled);
            }
        });
    }
}
