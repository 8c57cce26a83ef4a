/*
 * Keeps a list of observers for each event type and runs a callback once for each observer on the
 * main thread. register and unregister change those lists and report each addition, and each
 * removed index, to MessageStack. notifyEach pushes a level on MessageStack and walks the list by
 * that level's position and count. postSticky also remembers its callback so that later observers
 * receive it, and the alias methods forward to register, unregister or dispatch.
 */
package com.melnodex.oldboy.message;

import android.os.Handler;
import android.os.Looper;

import com.melnodex.app.log.Logger;

import java.util.ArrayList;
import java.util.EnumMap;

/**
 * The app's message bus: observers by event type, notified on the main thread. A notification
 * may nest inside another; MessageStack keeps each level's place while observers come and go.
 */
public class EventBus {
    private static final String TAG = "MessageManager";
    private static EventBus sInstance;

    public static abstract class BaseTask extends com.melnodex.oldboy.message.BaseTask {
    }

    /** A notification: run once for each observer, which it finds in {@link #observer}. */
    public static abstract class EventCallback<T> extends BaseTask {
        /**
         * callOne overwrites this before each run, so an implementation should read it only inside
         * that run.
         */
        public T observer;
    }

    private final EnumMap<EventType, ArrayList<Object>> observers = new EnumMap<EventType, ArrayList<Object>>(EventType.class);
    /**
     * Only the latest sticky callback per type is kept; each postSticky replaces it.
     */
    private final EnumMap<EventType, EventCallback<?>> sticky = new EnumMap<EventType, EventCallback<?>>(EventType.class);
    private final Handler handler = new MessageLooper(Looper.getMainLooper()).getHandler();

    public static synchronized EventBus getInstance() {
        if (sInstance == null) {
            sInstance = new EventBus();
        }
        return sInstance;
    }

    public void register(EventType type, Object o) {
        if (o == null) {
            return;
        }
        // An object of the wrong listener class is logged and dropped, so it never enters any
        // list.
        if (!type.observerType.isInstance(o)) {
            Logger.warn(TAG, "not a " + type.observerType.getSimpleName() + ": " + o);
            return;
        }
        ArrayList<Object> list = observers.get(type);
        if (list == null) {
            list = new ArrayList<Object>();
            observers.put(type, list);
        }
        // Registering the same observer twice, by equals, does nothing, so it is not notified
        // twice and MessageStack is not retained twice.
        if (list.contains(o)) {
            return;
        }
        list.add(o);
        MessageStack.retain(type.ordinal());
        // The sticky callback is replayed at once on the caller's thread, not through the handler,
        // before register returns.
        EventCallback<?> last = sticky.get(type);
        if (last != null) {
            callOne(last, o);
        }
    }

    public void unregister(EventType type, Object o) {
        ArrayList<Object> list = observers.get(type);
        // An unknown type or observer gives -1 and changes nothing.
        int index = list == null ? -1 : list.indexOf(o);
        if (index >= 0) {
            list.remove(index);
            MessageStack.release(type.ordinal(), index);
        }
    }

    public void attach(EventType type, Object o) {
        register(type, o);
    }

    public void addObserver(EventType type, Object o) {
        register(type, o);
    }

    public void detach(EventType type, Object o) {
        unregister(type, o);
    }

    public void removeObserver(EventType type, Object o) {
        unregister(type, o);
    }

    /** At once on the main thread, else queued to it. */
    public void dispatch(final EventType type, final EventCallback<?> cb) {
        // On the main thread the observers run before dispatch returns; from any other thread they
        // run later, in handler order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyEach(type, cb);
        } else {
            post(type, cb);
        }
    }

    public void notifyObservers(EventType type, EventCallback<?> cb) {
        dispatch(type, cb);
    }

    /** Always queued to the main thread. */
    public void post(final EventType type, final EventCallback<?> cb) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyEach(type, cb);
            }
        });
    }

    /** Queued like post; observers that register later are given it too. */
    public void postSticky(EventType type, EventCallback<?> cb) {
        sticky.put(type, cb);
        post(type, cb);
    }

    public void post(Runnable task) {
        handler.post(task);
    }

    public void postDelayed(long delayMs, Runnable task) {
        handler.postDelayed(task, delayMs);
    }

    @SuppressWarnings("unchecked")
    private static void callOne(EventCallback<?> cb, Object o) {
        ((EventCallback<Object>) cb).observer = o;
        cb.run();
    }

    private void notifyEach(EventType type, EventCallback<?> cb) {
        ArrayList<Object> list = observers.get(type);
        if (list == null || list.isEmpty()) {
            return;
        }
        // The loop index and limit live in the node that MessageStack returns, seeded with the
        // list's current size, not in local variables.
        MessageStack.MessageNode node = MessageStack.push(type.ordinal(), list.size());
        try {
            for (; node.position < node.refCount; node.position++) {
                callOne(cb, list.get(node.position));
            }
        } finally {
            // Because pop is in finally, an observer that throws still removes this level before
            // the exception leaves.
            MessageStack.pop();
        }
    }
}
