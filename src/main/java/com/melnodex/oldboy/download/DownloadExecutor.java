package com.melnodex.oldboy.download;

import com.melnodex.oldboy.model.DownloadTask;

import java.util.List;

/** An agent that carries out downloads of one kind. */
public interface DownloadExecutor {
    boolean hasTask(DownloadTask task);

    void addTask(DownloadTask task);

    void addTasks(List<DownloadTask> tasks);

    void deleteTask(DownloadTask task);

    void pauseTask(DownloadTask task);

    void resumeTask(DownloadTask task);

    void restartTask(DownloadTask task);

    void pauseQueuedTasks();

    void pauseAllTasks(DownloadTask task);

    void stopAllTasks(DownloadTask task);

    boolean isTaskCompleted(DownloadTask task);
}
