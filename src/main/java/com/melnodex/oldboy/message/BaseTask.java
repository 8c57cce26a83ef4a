package com.melnodex.oldboy.message;

/**
 * A task for the bus or a worker: run() calls execute(), which calls call(), which calls run2();
 * a subclass overrides whichever it names.
 */
public abstract class BaseTask implements Runnable {
    @Override
    public void run() {
        execute();
    }

    public void execute() {
        call();
    }

    public void call() {
        run2();
    }

    /**
     * Empty, so a task that overrides none of the four does nothing.
     */
    public void run2() {
    }
}
