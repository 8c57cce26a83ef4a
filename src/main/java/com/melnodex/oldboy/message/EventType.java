/*
 * Ties each event type to the listener class its observers must be instances of; EventBus.register
 * rejects any other object.
 */
package com.melnodex.oldboy.message;

import com.melnodex.oldboy.listener.ActionListener;
import com.melnodex.oldboy.listener.MediaListener;
import com.melnodex.oldboy.listener.ProgressListener;
import com.melnodex.oldboy.listener.SwitchListener;

/**
 * The kinds of notification, each with the observer type it reaches.
 */
public enum EventType {
    OBSERVER_APP(ActionListener.class),
    OBSERVER_DOWNLOAD(ProgressListener.class),
    OBSERVER_MVCACHE(MediaListener.class),
    OBSERVER_PLAY(SwitchListener.class);

    /**
     * Because the type is bounded by MessageTag, each listener class named here is a MessageTag.
     */
    public final Class<? extends MessageTag> observerType;

    EventType(Class<? extends MessageTag> observerType) {
        this.observerType = observerType;
    }
}
