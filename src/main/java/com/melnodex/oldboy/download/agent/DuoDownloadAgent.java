/*
 * Keeps one DownloadRunner per resourceId in a SparseArray and forwards runner events to a single
 * ProgressListener. Runners are created by loadTasks, addTask or resumeTask and all share the one
 * MessageHandler. They post Messages whose what is a MessageType ordinal and whose obj is the
 * DownloadTask, and the handler turns these into listener calls on the thread the agent was built
 * on. deleteTask cancels a runner, removes its files and drops it from the map, while pauseTask
 * leaves completed runners alone.
 */
package com.melnodex.oldboy.download.agent;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import com.melnodex.app.file.FileUtils;
import com.melnodex.oldboy.listener.ProgressListener;
import com.melnodex.oldboy.download.DownloadExecutor;
import com.melnodex.oldboy.download.DownloadManager;
import com.melnodex.oldboy.download.DownloadRunner;
import com.melnodex.oldboy.download.DownloadStatus;
import com.melnodex.oldboy.download.MessageType;
import com.melnodex.oldboy.model.DownloadTask;
import com.melnodex.oldboy.model.SourceType;

import java.util.List;

/**
 * 内部下载
 */

public class DuoDownloadAgent implements DownloadExecutor {

    private static final String TAG = "DuoDownloadAgent";

    /**
     * Receives every event; setListener must run before any runner reports or resumeTask meets a
     * completed task, because those paths call it without a null check.
     */
    private ProgressListener listener = null;

    /**
     * 下载中的TASK数据，keys 是resourceId
     */
    private SparseArray<DownloadRunner> tasks = new SparseArray<>();

    /**
     * Created with the agent, so as an android.os.Handler it binds to that thread's Looper; the
     * agent must be built on a thread that has one, and every runner message is handled there.
     */
    private Handler handler = new MessageHandler();

    public DuoDownloadAgent() {
    }

    /**
     * 加载下载的TASK
     *
     * @param download 下载数据
     */
    public void loadTasks(List<DownloadTask> download) {
        // SparseArray.put replaces an existing entry, so reloading a resourceId discards its
        // earlier runner, unlike addTask which keeps it.
        for (DownloadTask task : download) {
            // 创建并保存
            tasks.put(task.resourceId, new DownloadRunner(task, handler));
        }
    }


    /**
     * 设置下载的监听器
     *
     * @param listener 监听器
     */
    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * 检查当前的TASK是否已经保存了
     *
     * @param aTask 待查询的TASK
     * @return TRUE:已保存
     */
    @Override
    public boolean hasTask(DownloadTask aTask) {
        // A null task counts as absent rather than failing.
        return aTask != null && tasks.get(aTask.resourceId) != null;
    }

    /**
     * 添加指定的下载TASK
     *
     * @param aTask
     */
    @Override
    public void addTask(DownloadTask aTask) {
        // 没有对应的TASK时才创建
        DownloadRunner task = tasks.get(aTask.resourceId);
        // An existing runner for the same resourceId is kept, so a duplicate add leaves its status
        // and progress untouched.
        if (task == null) {
            tasks.put(aTask.resourceId, new DownloadRunner(aTask, handler));
        }
    }

    @Override
    public void addTasks(List<DownloadTask> aList) {
    }

    /**
     * 删除指定的下载任务
     *
     * @param aTask
     */
    @Override
    public void deleteTask(DownloadTask aTask) {
        // 删除指定的TASK
        DownloadRunner task = tasks.get(aTask.resourceId);
        if (task != null) {
            // The runner is cancelled first, so it is stopped before its local and temporary files
            // are deleted.
            task.cancel();
            // 删除下载文件
            DownloadTask mTask = task.getTask();
            if (mTask != null) {
                FileUtils.delete(mTask.localPath);
                FileUtils.delete(mTask.tempPath);
            }
            // 删除未下载完成的文件

            FileUtils.delete(DownloadManager.getTempPath(mTask));
            tasks.remove(aTask.resourceId);
        }
    }

    /**
     * 暂停指定的下载任务
     *
     * @param aTask
     */
    @Override
    public void pauseTask(DownloadTask aTask) {
        // 如果当前任务的状态为下载完成，则忽略
        DownloadRunner task = tasks.get(aTask.resourceId);
        // Pauses only when a runner exists and has not completed; unknown ids are ignored.
        if (task != null && task.getStatus() != DownloadStatus.COMPELETED) {
            task.pause(false);
        }

    }


    /**
     * 启动指定任务
     *
     * @param aTask
     */
    @Override
    public void resumeTask(final DownloadTask aTask) {
        // 优酷资源使用downloadUrl作为下载地址
        if (aTask.source == SourceType.Youku) {
            // Rewritten before the runner below is created or started, so the download uses the
            // Youku address.
            aTask.url = aTask.downloadUrl;
        }

        // 准备下载TASK
        if (tasks.get(aTask.resourceId) == null) {
            tasks.put(aTask.resourceId, new DownloadRunner(aTask, handler));
        }

        // 开始请求
        final DownloadRunner runner = tasks.get(aTask.resourceId);
        if (runner != null) {
            // 如果已经下载完成
            if (aTask.status == DownloadStatus.COMPELETED) {
                // A task already marked completed is not downloaded again; the runner's status is
                // reported from a separate thread, so the callback never runs inside this call.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 异步反馈
                        listener.onTaskStatusChanged(aTask, runner.getStatus());
                    }
                }).start();
            } else {
                runner.start();
            }
        }
    }


    @Override
    public void restartTask(DownloadTask aTask) {
    }


    @Override
    public void pauseQueuedTasks() {
    }

    @Override
    public void pauseAllTasks(DownloadTask aTask) {
    }


    @Override
    public void stopAllTasks(DownloadTask aTask) {
    }

    @Override
    public boolean isTaskCompleted(DownloadTask aTask) {
        return true;
    }

    /**
     * 消息调度器
     */
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be the DownloadTask and msg.what a MessageType ordinal; messages
            // without a task are dropped.
            DownloadTask task = (DownloadTask) msg.obj;
            if (task != null) {
                // 如果正确TASK
                MessageType type = MessageType.values()[msg.what];
                // 调度参数
                switch (type) {
                    // 状态变更
                    case STATE_CHANGED:
                        // arg1 carries the DownloadStatus code that fromCode turns back into a
                        // status.
                        listener.onTaskStatusChanged(task, DownloadStatus.fromCode(msg.arg1));
                        break;
                    // 进度变更
                    case PROGRESS_REPORT:
                        // Progress and size come from fields of the task object, not from the
                        // message arguments.
                        listener.onTaskProgress(task, task.progressPercent);
                        break;
                    // 文件尺寸获得
                    case FILELENGTH_REPORT:
                        listener.onTaskSize(task, task.totalBytes);
                        break;
                    case ERROR:
                        listener.onTaskStatusChanged(task, DownloadStatus.FAILED);
                        break;
                }
            }
        }
    }
}
