/*
 * Builds the download home screen as an expandable list with one group per fixed category, ids 1
 * to 4, and skips any id listed in the hide_channel_id config set. Each group is a TaskList of
 * albums, and each album records how many of its child downloads are finished. Groups are always
 * shown expanded. The DownloadObserver reacts to removals by handing off to onRetryClicked. It
 * reacts to range changes by rebuilding the data and comparing it with what is shown, patching
 * counts in place when the shape is unchanged.
 */
package com.melnodex.oldboy.ui.view.frg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.listener.DefaultProgressListener;
import com.melnodex.oldboy.listener.ProgressListener;
import com.melnodex.oldboy.message.EventType;
import com.melnodex.oldboy.message.EventBus;
import com.melnodex.oldboy.download.DownloadManager;
import com.melnodex.oldboy.download.DownloadStatus;
import com.melnodex.oldboy.model.DownloadTask;
import com.melnodex.oldboy.model.TaskList;
import com.melnodex.oldboy.ui.adapter.ExpandableCategoryAdapter;
import com.melnodex.oldboy.ui.format.ConfigFlags;
import com.melnodex.ui.util.ListScrollListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class DownloadHomeFrg extends LoadableFrg {

    private ProgressListener observer = new DownloadObserver();
    private ExpandableListView listView;
    private ExpandableCategoryAdapter adapter;

    @Override
    protected View createContentView(ViewGroup parent) {
        View contentView = obtainInflater().inflate(R.layout.fragment_download_home, parent, false);
        listView = (ExpandableListView) contentView.findViewById(R.id.content_explv);
        adapter = new ExpandableCategoryAdapter();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new ListScrollListener());
        // Returning true consumes group clicks, so the groups expanded in loadFirstPage cannot be
        // collapsed.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        EventBus.getInstance().addObserver(EventType.OBSERVER_DOWNLOAD, observer);
        return contentView;
    }

    /**
     * Skips the category when its numeric id, as a string, is in the hidden set. Each entry of
     * group typeValue is treated as an album, and its children are fetched with getGroup using the
     * album's own resourceId. All edits go to the object rebuilt by fromBundle(toBundle()).
     */
    private void loadChannel(List<TaskList> mobileCategory, String type, int typeValue, HashSet<String> channelIdSet) {
        if (channelIdSet.contains("" + typeValue)) {
            return;
        }
        TaskList all = new TaskList();
        all.setSourceId(type);
        List<DownloadTask> downloadTasks = DownloadManager.getInstance().getGroup(typeValue);
        if (downloadTasks != null) {
            for (DownloadTask downloadTask : downloadTasks) {
                DownloadTask clone = DownloadTask.fromBundle(downloadTask.toBundle());
                List<DownloadTask> list = DownloadManager.getInstance().getGroup(clone.resourceId);
                if (list != null && list.size() != 0) {
                    // finishedCount becomes the number of completed children and taskCount the total
                    // child count; for example 3 of 5 done gives finishedCount 3 and taskCount 5.
                    // Albums with no children are skipped.
                    clone.finishedCount = 0;
                    for (DownloadTask child : list) {
                        if (child.status == DownloadStatus.COMPELETED) {
                            ++clone.finishedCount;
                        }
                    }
                    clone.taskCount = list.size();
                    // framePath is "download_" followed by the category label passed as type.
                    clone.framePath = new StringBuilder("download_").append(type).toString();
                    if ("默认集合".equals(clone.title)) {
                        clone.title = "默认合集";
                    }
                    // Negative ids are inserted at the front one by one, so albums with ids -1
                    // then -2 end up ordered -2, -1, ahead of all non-negative ids.
                    if (clone.resourceId < 0) {
                        all.add(0, clone);
                    } else {
                        all.add(clone);
                    }
                }
            }
        }
        // Categories with no non-empty albums are left out, so group indexes do not map to fixed
        // category ids.
        if (all.size() > 0) {
            mobileCategory.add(all);
        }
    }

    /**
     * Category order is fixed as ids 1, 2, 3, 4. Putting "2" in hide_channel_id, for example,
     * drops the second category.
     */
    private List<TaskList> loadIfNeeded() {
        ArrayList<TaskList> allList = new ArrayList<TaskList>();
        HashSet<String> channelIdSet = ConfigFlags.parseConfigSet("hide_channel_id");

        loadChannel(allList, "广场舞", 1, channelIdSet);
        loadChannel(allList, "健康养生", 2, channelIdSet);
        loadChannel(allList, "戏曲红歌", 3, channelIdSet);
        loadChannel(allList, "其它", 4, channelIdSet);

        return allList;
    }

    @Override
    protected void loadFirstPage() {
        List<TaskList> list = loadIfNeeded();
        if (list.size() > 0) {
            setState(STATE_CONTENT);
            adapter.setGroups(list);
            // Expands every group after the adapter receives the new list.
            for (int i = 0; i < adapter.getGroupCount(); i++)
                listView.expandGroup(i);
        } else {
            setState(STATE_EMPTY);
        }
    }

    @Override
    protected int getEmptyIconRes() {
        return R.drawable.empty_dload_list;
    }

    @Override
    protected String getEmptyText() {
        return "您还没有下载内容";
    }

    @Override
    void addContentPanel() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().removeObserver(EventType.OBSERVER_DOWNLOAD, observer);
    }

    private class DownloadObserver extends DefaultProgressListener {

        @Override
        public void onTaskRemoved(int resourceId) {
            //检查一致性
            onRetryClicked();
        }

        /**
         * Ignores its arguments and rebuilds all groups with loadIfNeeded. If the group count, any
         * group size or any entry differs or is null, it falls back to onRetryClicked. Otherwise
         * it copies changed taskCount and finishedCount onto the shown albums and notifies each
         * album's listener. For example, an album going from 3/5 to 4/5 with a listener set is
         * patched in place without a reload.
         */
        @Override
        public void onRangeChanged(int startPosition, int itemCount) {
            boolean isUpdated = false;
            List<TaskList> allList = adapter.getGroups();
            List<TaskList> newAllList = loadIfNeeded();
            if (allList != null && newAllList != null && allList.size() == newAllList.size()) {
                for (int i = 0; i < allList.size(); i++) {
                    TaskList list = allList.get(i);
                    TaskList newList = newAllList.get(i);
                    if (list == null || newList == null || list.size() != newList.size()) {
                        onRetryClicked();
                        return;
                    } else {
                        for (int j = 0; j < list.size(); j++) {
                            DownloadTask task = list.get(j);
                            DownloadTask newTask = newList.get(j);
                            if (task == null || newTask == null) {
                                onRetryClicked();
                                return;
                            } else {
                                if (task.taskCount != newTask.taskCount || task.finishedCount != newTask.finishedCount) {
                                    task.taskCount = newTask.taskCount;
                                    task.finishedCount = newTask.finishedCount;
                                    if (task.listener != null) {
                                        task.listener.onTaskChanged(task);
                                        isUpdated = true;
                                    }
                                }
                            }
                        }
                    }
                }
                // isUpdated turns true only when a changed album had a listener to notify; with no
                // such album the full onRetryClicked path runs.
                if (!isUpdated) {
                    onRetryClicked();
                }
            } else {
                onRetryClicked();
                return;
            }
        }
    }
}
