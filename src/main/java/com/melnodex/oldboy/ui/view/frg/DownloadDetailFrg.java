/*
 * Lists the download tasks of one group, identified by channelInfo.resourceId. From this list the
 * user can pause, resume or play single items, start or pause all items, and delete one item or
 * the whole group. createContentView inflates the layout, wires the buttons and list adapter, and
 * registers downloadObserver on the EventBus; onDestroy unregisters it. loadFirstPage fills
 * downloadList, the same list the adapter shows. Observer callbacks then update matching entries
 * in place by resourceId and refresh only the affected row. Click positions index directly into
 * downloadList.
 */
package com.melnodex.oldboy.ui.view.frg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melnodex.app.log.Logger;
import com.melnodex.app.util.ListUtils;
import com.melnodex.app.util.ToastUtils;
import com.melnodex.base.func.Predicate;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.listener.DefaultProgressListener;
import com.melnodex.oldboy.listener.ProgressListener;
import com.melnodex.oldboy.message.EventType;
import com.melnodex.oldboy.message.EventBus;
import com.melnodex.oldboy.download.DownloadManager;
import com.melnodex.oldboy.download.DownloadStatus;
import com.melnodex.oldboy.ad.PlayerFactory;
import com.melnodex.oldboy.model.DownloadTask;
import com.melnodex.oldboy.model.TaskList;
import com.melnodex.oldboy.ui.adapter.DownloadListAdapter;
import com.melnodex.ui.util.ClickGuard;
import com.melnodex.ui.util.ListViewUtils;
import com.melnodex.ui.widget.DuoMaskButton;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.melnodex.ui.widget.duodialog.DuoDialog;

import java.util.List;

public class DownloadDetailFrg extends LoadableFrg implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "DownloadDetailFragment";
    /**
     * Status and progress events are forwarded only once the adapter exists. Index changes go to
     * onDownloadUpdated, and size and removal events are ignored.
     */
    private ProgressListener downloadObserver = new DefaultProgressListener() {
        @Override
        public void onTaskSize(DownloadTask downloadTask, long sizeDownloaded) {}

        @Override
        public void onTaskProgress(DownloadTask downloadTask, int totalProgress) {
            if (downloadTask == null || adapter == null) {
                return;
            }
            // Passes the task's own progressPercent, not the totalProgress argument.
            DownloadDetailFrg.this.onTaskProgress(downloadTask, downloadTask.progressPercent);
        }

        @Override
        public void onTaskStatusChanged(DownloadTask downloadTask, DownloadStatus status) {
            if (downloadTask == null || adapter == null) {
                return;
            }
            DownloadDetailFrg.this.onTaskStatusChanged(downloadTask, status);
        }

        @Override
        public void onIndexChanged(int type) {
            onDownloadUpdated(type);
        }

        @Override
        public void onTaskRemoved(int resourceId) {}
    };
    private DuoMaskButton pauseAllButton = null;
    private ListView listView = null;
    private DownloadListAdapter adapter = null;
    private View contentView2 = null;
    /**
     * Cleared and refilled by loadFirstPage and handed to the adapter as its items, so field edits
     * made here show up after a row refresh.
     */
    private TaskList downloadList = new TaskList();

    @Override
    protected View createContentView(ViewGroup parent) {
        contentView2 = obtainInflater().inflate(R.layout.fragment_download, parent, false);
        setState(STATE_CONTENT);
        pauseAllButton = (DuoMaskButton) contentView2.findViewById(R.id.download_pause_all_btn);
        if (pauseAllButton != null) {
            pauseAllButton.setOnClickListener(this);
        }
        contentView2.findViewById(R.id.download_delete_all_btn).setOnClickListener(this);
        setupEmptyView();
        // Registered here and removed in onDestroy, so progress events reach this fragment only
        // while it is alive.
        EventBus.getInstance().addObserver(EventType.OBSERVER_DOWNLOAD, downloadObserver);
        return contentView2;
    }

    @Override
    protected String getTitle() {
        // Returns an empty string when no group arguments were passed.
        return channelInfo != null ? channelInfo.title : "";
    }

    @Override
    protected String getEmptyText() {
        return "这个专辑是空的";
    }

    private void setupEmptyView() {
        adapter = new DownloadListAdapter();
        adapter.setClickListener(this);
        listView = (ListView) contentView2.findViewById(R.id.download_lv);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Does nothing until both channelInfo and the adapter exist. A null group from DownloadManager
     * switches to the empty state without touching downloadList. Each task gets the channel's
     * framePath before being copied into downloadList. The pause-all label is then set from
     * isAllDownloading.
     */
    @Override
    public final void loadFirstPage() {
        if (channelInfo == null || adapter == null) {
            return;
        }
        List<DownloadTask> tasks = DownloadManager.getInstance().getGroup(channelInfo.resourceId);
        if (tasks != null) {
            for (DownloadTask downloadTask : tasks) {
                downloadTask.framePath = channelInfo.framePath;
            }
            downloadList.clear();
            downloadList.addAll(tasks);
            adapter.setItems(downloadList);
            setState(STATE_CONTENT);
        } else {
            setState(STATE_EMPTY);
        }
        if (pauseAllButton != null) {
            pauseAllButton.setText(isAllDownloading() ? "全部暂停" : "全部开始");
        }
    }

    public void showDeleteAllDialog() {
        DuoDialog.create(getHostActivity(), R.id.common_dialog).show("提示", "确定要全部删除？", new DialogButton[]{
                new DialogButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes the group and shows the empty state without clearing
                        // downloadList.
                        DownloadManager.getInstance().deleteGroup(channelInfo.resourceId);
                        setState(STATE_EMPTY);
                    }
                }),
                new DialogButton("取消", null)});
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download_pause_all_btn:
                toggleAllDownloads();
                break;
            case R.id.download_delete_all_btn:
                showDeleteAllDialog();
                break;
            case R.id.download_delete_btn:
                // The row position comes from the clicked view's tag. Any exception while reading
                // it or deleting is caught, leaving the list unchanged; on success the list is
                // reloaded through loadFirstPage.
                if (v.getId() == R.id.download_delete_btn && ClickGuard.canClick("DownloadController_delete_Btn", 200L)) {
                    try {
                        int position = (Integer) v.getTag();
                        DownloadManager.getInstance().deleteTask(channelInfo.resourceId, downloadList.get(position).resourceId);
                        loadFirstPage();
                    }
                    catch (Exception e) {}
                }
                break;
            default:
                break;
        }
    }

    /**
     * If any task is active, the whole group is paused. Otherwise, if at least one task is not
     * COMPELETED, cancelTask is called with the group's resourceId; if every task is COMPELETED, a
     * toast is shown. An empty list does nothing.
     */
    public void toggleAllDownloads() {
        if (isAllDownloading()) {
            DownloadManager.getInstance().pauseGroup(channelInfo.resourceId);
        } else {
            if (downloadList != null && downloadList.size() != 0) {
                boolean isNeedToStart = false;
                for (DownloadTask task : downloadList) {
                    if (task.status != DownloadStatus.COMPELETED) {
                        isNeedToStart = true;
                        break;
                    }
                }
                if (isNeedToStart) {
                    DownloadManager.getInstance().cancelTask(channelInfo.resourceId);
                } else {
                    ToastUtils.show("已全部下载完");
                }
            }
        }
    }

    /**
     * True as soon as one task reports isActive, and false for an empty list.
     */
    public Boolean isAllDownloading() {
        if (downloadList != null && downloadList.size() != 0) {
            boolean isDownloading = false;
            for (DownloadTask task : downloadList) {
                if (task.isActive()) {
                    isDownloading = true;
                    break;
                }
            }
            if (isDownloading) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Reloads only for this fragment's group id, or for -100, which matches any group.
     */
    public void onDownloadUpdated(int channelId) {
        if (channelInfo == null || (channelInfo.resourceId != channelId && channelId != -100)) {
            return;
        }
        onRetryClicked();
    }

    /**
     * Looks up the shown entry by resourceId and copies the new status onto it. On COMPELETED it
     * also copies totalBytes and forces progressPercent to 100, so a task at 97% finishing shows
     * 100% and full size. The row and the pause-all label are then refreshed.
     */
    public void onTaskStatusChanged(DownloadTask task, DownloadStatus status) {
        Logger.debug("devuser", task.title + "::" + status);
        if (downloadList == null) {
            return;
        }
        int position = findPositionById(task.resourceId);
        if (position == -1) {
            return;
        }
        DownloadTask oldTask = downloadList.get(position);
        oldTask.status = status;
        if (status == DownloadStatus.COMPELETED) {
            oldTask.totalBytes = task.totalBytes;
            oldTask.progressPercent = 100;
        }
        ListViewUtils.refreshItem(listView, adapter, position);
        if (pauseAllButton != null) {
            pauseAllButton.setText(isAllDownloading() ? "全部暂停" : "全部开始");
        }
    }

    /**
     * Any progress event marks the entry DOWNLODING whatever its previous status, and copies the
     * byte counts and percent before refreshing the row.
     */
    public void onTaskProgress(DownloadTask task, int progress) {
        if (task == null || channelInfo == null || downloadList == null) {
            return;
        }
        int position = findPositionById(task.resourceId);
        if (position == -1) {
            return;
        }
        DownloadTask oldTask = downloadList.get(position);
        oldTask.totalBytes = task.totalBytes;
        oldTask.downloadedBytes = task.downloadedBytes;
        oldTask.progressPercent = progress;
        oldTask.status = DownloadStatus.DOWNLODING;
        ListViewUtils.refreshItem(listView, adapter, position);
    }

    /**
     * Linear search over downloadList by resourceId; callers treat -1 as not found.
     */
    private int findPositionById(final int taskId) {
        return ListUtils.indexOf(downloadList, new Predicate<DownloadTask>() {
            @Override
            public boolean test(DownloadTask item) {
                return item.resourceId == taskId;
            }
        });
    }

    /**
     * Positions past the end of downloadList are ignored. The row's status chooses the action.
     * WAITING, PREPARING and DOWNLODING pause the task and show PAUSE at once. FAILED and PAUSE
     * resume it and show WAITING. COMPELETED plays the whole downloadList from this position if
     * the file check passes, and shows an error toast otherwise. Each action also needs ClickGuard
     * to allow the click under its own key.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (downloadList.size() <= position) {
            return;
        }
        DownloadTask task = downloadList.get(position);
        DownloadStatus status = task.status;
        if (ClickGuard.canClick("DownloadController_OnItemClick", 200L)) {
            switch (status) {
                case WAITING:
                case PREPARING:
                case DOWNLODING:
                    DownloadManager.getInstance().pauseTask(task.resourceId);
                    task.status = DownloadStatus.PAUSE;
                    ListViewUtils.refreshItem(listView, adapter, position);
                    break;
                case FAILED:
                case PAUSE:
                    DownloadManager.getInstance().resumeTask(task.resourceId);
                    task.status = DownloadStatus.WAITING;
                    ListViewUtils.refreshItem(listView, adapter, position);
                    break;
                case COMPELETED:
                    if (DownloadManager.getInstance().checkTaskFile(task.resourceId)) {
                        PlayerFactory.getActivityPlayer().playList(channelInfo, downloadList, position);
                    } else {
                        ToastUtils.showLong("文件出错，请重新下载");
                    }
                    break;
            }
        }
    }

    @Override
    void addContentPanel() {
    }

    @Override
    public void onDestroy() {
        // Unregisters before the base class runs its own teardown.
        EventBus.getInstance().removeObserver(EventType.OBSERVER_DOWNLOAD, downloadObserver);
        super.onDestroy();
    }
}
