/*
 * Bridges the app's DownloadTask records to the Youku SDK download delegate, keyed by each task's
 * thirdPartyId (the Youku vid). loadTasks merges the SDK's DownInfo list into local tasks and
 * deletes SDK downloads that no local task names. registerListener routes SDK callbacks through
 * updateState and notifyState to the ProgressListener. currentVid marks the vid the agent expects
 * to be downloading: addTask and resumeTask set it before starting, and progress for any other
 * registered vid stops that download. Completion is judged by DownInfo.isDone.
 */
package com.melnodex.oldboy.download.agent;

import com.melnodex.app.log.Logger;
import com.melnodex.base.util.StringUtils;
import com.melnodex.oldboy.listener.ProgressListener;
import com.melnodex.oldboy.message.EventBus;
import com.melnodex.oldboy.download.DownloadExecutor;
import com.melnodex.oldboy.download.DownloadStatus;
import com.melnodex.oldboy.model.DownloadTask;
import com.youku.cloud.player.VideoDefinition;
import com.youku.cloud.utils.PlayerUiUtile;
import com.youku.download.DownInfo;
import com.youku.download.DownLoaderListener;
import com.youku.download.IDownLoadDelegate;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class YoukuDownloadAgent implements DownloadExecutor {

    private ProgressListener listener = null;
    /**
     * Registered tasks by vid; SDK callbacks for vids not in this map change no task state.
     */
    private HashMap<String, DownloadTask> tasksByVid = new HashMap<String, DownloadTask>();
    private IDownLoadDelegate downloader;

    /**
     * The vid last handed to the SDK for download; null until addTask or resumeTask sets it.
     */
    private String currentVid;

    public YoukuDownloadAgent() {
        downloader = PlayerUiUtile.getInstance().getDownLoadDelegate();
    }

    /**
     * 加载优酷下载数据信息
     */
    public void loadTasks(List<DownloadTask> download) {
        List<DownInfo> downinfos = downloader.getDownInfos();
        // matchDownloads also deletes SDK downloads that have no local task, so this call changes
        // the SDK store.
        HashMap<String, DownInfo> dinfos = matchDownloads(download, downinfos);
        for (DownloadTask task : download) {
            DownInfo down = dinfos.get(task.thirdPartyId);
            // 如果有对应的youku数据, 结合起来
            if (down != null) {
                task.updateProgress(down);
                // After loading, nothing is running, so any unfinished task, including one with no
                // status, is set to PAUSE; completed ones keep their status.
                if (task.status == null || task.status != DownloadStatus.COMPELETED) {
                    task.status = DownloadStatus.PAUSE;
                }
                // Only tasks with a matching DownInfo are registered; the rest stay unknown until
                // addTask or resumeTask.
                tasksByVid.put(task.thirdPartyId, task);
            }
        }
    }

    // 检查当前的第三方下载数据与本地数据
    private HashMap<String, DownInfo> matchDownloads(List<DownloadTask> local, List<DownInfo> remote) {
        // Local vids go into a set so each remote entry is checked in constant time.
        HashSet<String> lids = new HashSet<>();
        for (DownloadTask dt : local) {
            lids.add(dt.thirdPartyId);
        }
        HashMap<String, DownInfo> results = new HashMap<>();
        for (DownInfo di : remote) {
            if (lids.contains(di.getVid())) {
                results.put(di.getVid(), di);
            } else {
                // 如果本地已经没有了, 删除第三方下载内容
                downloader.deleteDownLoad(di.getVid());
            }
        }
        return results;
    }

    /**
     * 注册优酷下载的listener
     */
    public void registerListener() {
        // Without this call no SDK event reaches updateState or the ProgressListener.
        downloader.setDownLoaderListener(new DownLoaderListener() {
            @Override
            public void onPrepared(String vid, long size, int row, int col) {
                DownloadTask task = tasksByVid.get(vid);
                if (task != null && listener != null) {
                    listener.onTaskSize(task, size);
                }
            }

            @Override
            public void onStart(String vid) {
                updateState(vid, DownloadStatus.DOWNLODING);
            }

            @Override
            public void onDelete(String vid) {
                updateState(vid, DownloadStatus.DELET);
            }

            @Override
            public void onFinshed(String vid) {
                updateState(vid, DownloadStatus.COMPELETED);
            }

            @Override
            public void onProgress(String vid, double percentage, double rate) {
                DownloadTask task = tasksByVid.get(vid);
                DownInfo down = downloader.getDownInfoByVid(vid);
                if (task != null) {
                    // 如果当前正在下载
                    if (!StringUtils.isEmpty(currentVid) && currentVid.equals(task.thirdPartyId)) {
                        // Progress is applied only for the current vid; down supplies the fresh
                        // byte counts and the done flag.
                        task.updateProgress(down);
                        if (down.isDone()) {
                            updateState(vid, DownloadStatus.COMPELETED);
                        } else {
                            notifyState(task, task.progressPercent);
                        }
                    } else {
                        // 中途移除
                        downloader.stopDownLoad(vid);
                        updateState(vid, DownloadStatus.PAUSE);
                    }
                } else {
                    // An unregistered vid is removed from the SDK store.
                    downloader.deleteDownLoad(vid);
                    updateState(vid, DownloadStatus.FAILED);
                }
            }

            @Override
            public void onTimeout(String vid) {
                // Timeouts and cancellations end as COMPELETED if the SDK already holds the whole
                // file, otherwise as PAUSE so the task can be resumed.
                DownInfo down = downloader.getDownInfoByVid(vid);
                if (down != null && down.isDone()) {
                    updateState(vid, DownloadStatus.COMPELETED);
                } else {
                    updateState(vid, DownloadStatus.PAUSE);
                }
            }

            @Override
            public void onCancelled(String vid) {
                DownInfo down = downloader.getDownInfoByVid(vid);
                if (down != null && down.isDone()) {
                    updateState(vid, DownloadStatus.COMPELETED);
                } else {
                    updateState(vid, DownloadStatus.PAUSE);
                }
            }

            @Override
            public void onError(String vid, int errorCode, Exception e) {
                updateState(vid, DownloadStatus.FAILED);
            }
        });
    }

    /**
     * 更新状态
     *
     * @param vid   优酷ID
     * @param state 状态
     */
    public void updateState(String vid, DownloadStatus state) {
        Logger.debug("dltrace", "" + state.toString());

        // Vids without a registered task are only logged.
        DownloadTask task = tasksByVid.get(vid);
        // 如果存在TASK
        if (task != null) {
            // 如果已经下载完成
            if (state == DownloadStatus.COMPELETED) {
                // Completion forces the counters to full, e.g. totalBytes 5000 gives
                // downloadedBytes 5000 and 100 percent, whatever the last progress report said.
                task.progressPercent = 100;
                task.downloadedBytes = task.totalBytes;
            }
            // 记录旧状态
            DownloadStatus oldState = task.status;
            // Status is stored before notifying, and the listener is called only on a real change,
            // so repeated PAUSE callbacks for one vid report once.
            task.status = state;
            // 通知
            if ((listener != null && task.status != oldState)) {
                listener.onTaskStatusChanged(task, task.status);
            }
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
     * @return TRUE:第三方下载OK
     */
    @Override
    public boolean hasTask(DownloadTask aTask) {
        // Presence is decided by the SDK's DownInfo for the vid, not by tasksByVid.
        return downloader.getDownInfoByVid(aTask.thirdPartyId) != null;
    }

    /**
     * 添加指定的下载TASK
     *
     * @param aTask
     */
    @Override
    public void addTask(DownloadTask aTask) {
        // 没有对应的TASK时才保存
        if (!tasksByVid.containsKey(aTask.thirdPartyId)) {
            tasksByVid.put(aTask.thirdPartyId, aTask);
        }
        // 添加到优酷下载
        currentVid = aTask.thirdPartyId;
        String name = "";
        String path = "";
        // currentVid was set just before, so this vid's progress callbacks are accepted; a refused
        // request marks the task FAILED through updateState.
        if (!downloader.addNewDownLoad(currentVid, name, path, VideoDefinition.VIDEO_HD2)) {
            updateState(currentVid, DownloadStatus.FAILED);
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
        try {
            // The map entry is removed first, so local tracking ends even if the SDK delete
            // throws; the exception is swallowed.
            tasksByVid.remove(aTask.thirdPartyId);
            downloader.deleteDownLoad(aTask.thirdPartyId);
        } catch (Exception ex) {

        }
    }

    /**
     * 暂停指定的下载任务
     *
     * @param aTask
     */
    @Override
    public void pauseTask(DownloadTask aTask) {
        // Only tells the SDK to stop; the task's status changes when an SDK callback arrives, not
        // here.
        downloader.stopDownLoad(aTask.thirdPartyId);
    }


    /**
     * 启动指定任务
     *
     * @param aTask
     */
    @Override
    public void resumeTask(final DownloadTask aTask) {
        // 准备下载TASK
        if (!tasksByVid.containsKey(aTask.thirdPartyId)) {
            // Registering first lets SDK callbacks find the task; with no SDK DownInfo for the vid
            // the method falls through to addTask.
            tasksByVid.put(aTask.thirdPartyId, aTask);
        }

        // 开始请求
        DownInfo down = downloader.getDownInfoByVid(aTask.thirdPartyId);
        // 如果已经请求过
        if (down != null) {
            // 如果已经下载完成
            if (aTask.status == DownloadStatus.COMPELETED) {
                // A completed task is reported from a new thread without touching the SDK; the
                // listener must already be set.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 异步反馈
                        listener.onTaskStatusChanged(aTask, DownloadStatus.COMPELETED);
                    }
                }).start();
            } else {
                // Set before startDownLoad so the first progress callback is treated as the
                // current download.
                currentVid = aTask.thirdPartyId;
                downloader.startDownLoad(aTask.thirdPartyId);
            }
        } else {
            // 进入Add流程
            addTask(aTask);
        }
    }


    @Override
    public void restartTask(DownloadTask aTask) {
    }


    /**
     * 暂停当前正在下载的任务
     */
    @Override
    public void pauseQueuedTasks() {
        // Stops only the vid in currentVid; other SDK downloads are left as they are.
        downloader.stopDownLoad(currentVid);
    }

    @Override
    public void pauseAllTasks(DownloadTask aTask) {
    }


    @Override
    public void stopAllTasks(DownloadTask aTask) {
    }


    /**
     * 判断aTask 已下载完
     *
     * @param aTask 下载任务
     * @return true ： 已下载完
     */
    @Override
    public boolean isTaskCompleted(DownloadTask aTask) {
        boolean compeletedTaskExit = false;
        if (aTask != null) {
            // Completed means the SDK reports the vid done; a null task or an unknown vid gives
            // false.
            DownInfo downInfoByVid = downloader.getDownInfoByVid(aTask.thirdPartyId);
            if (downInfoByVid != null && downInfoByVid.isDone()) {
                compeletedTaskExit = true;
            }
        }
        return compeletedTaskExit;
    }

    /**
     * 通知进度
     *
     * @param task  下载TASK
     * @param state 进度
     */
    private void notifyState(final DownloadTask task, final int state) {
        if (this.listener != null) {
            // Progress reaches the listener through EventBus, not on the SDK callback thread; the
            // listener field is read again when the task executes.
            EventBus.getInstance().post(new EventBus.BaseTask() {
                @Override
                public void execute() {
                    listener.onTaskProgress(task, state);
                }
            });
        }
    }
}
