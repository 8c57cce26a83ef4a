package com.melnodex.base.task;

import com.melnodex.oldboy.kuaixiu.TaskExecutor;

/**
 * Runs tasks on the app's shared background pool.
 */
public class TaskRunner {
    public enum TaskPriority {
        IMMEDIATELY, NET, NORMAL
    }

    /** Every task runs promptly on a background thread; the priority is a hint only. */
    public static void submit(TaskPriority priority, Runnable task) {
        TaskExecutor.execute(task);
    }
}
