package com.melnodex.oldboy.download;

import android.net.Uri;
import android.util.SparseArray;

import com.melnodex.oldboy.model.DownloadTask;

import java.util.List;

/** The download queue as the screens use it: groups (collections) of tasks. */
public interface DownloadController {
    boolean hasTask(int group, int id);

    void addTask(DownloadTask collection, DownloadTask music);

    void addTasks(DownloadTask collection, List<DownloadTask> musicList);

    void deleteTask(int pid, int id);

    void pauseTask(int id);

    void resumeTask(int id);

    void cancelTask(int id);

    void pauseGroup(int pid);

    void deleteGroup(int pid);

    List<DownloadTask> getGroup(int pid);

    SparseArray<DownloadTask> getTasks();

    DownloadTask getTaskById(int resid);

    void stopAll();

    boolean isCompleted(int resourceId);

    boolean checkTaskFile(int id);

    Uri getLocalUri(int id);
}
