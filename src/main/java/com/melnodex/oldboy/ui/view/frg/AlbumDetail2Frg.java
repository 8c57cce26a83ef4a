/*
 * Lists the videos of one collection page by page and lets the user queue them for download, one
 * at a time or all at once. Each page response is parsed into TaskList items and appended to a
 * cache. The whole cache is handed to the adapter, so the list always shows everything loaded so
 * far. The request, parse and error callbacks are overrides that LoadableFrg calls, and the page
 * counter advances once per parsed page. Row button clicks come back through onClick with the row
 * index stored in the view tag.
 */
package com.melnodex.oldboy.ui.view.frg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.melnodex.app.util.DisplayUtil;
import com.melnodex.app.util.ToastUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.cache.CacheEntry;
import com.melnodex.oldboy.model.DownloadTask;
import com.melnodex.oldboy.model.TaskList;
import com.melnodex.oldboy.json.MediaListParser;
import com.melnodex.oldboy.download.DownloadManager;
import com.melnodex.oldboy.http.ApiRequests;
import com.melnodex.oldboy.http.RequestParams;
import com.melnodex.oldboy.ui.adapter.VideoListAdapter;
import com.melnodex.oldboy.ui.format.ViewTagUtil;
import com.melnodex.ui.util.ResourceUtil;
import com.melnodex.ui.widget.PullAndLoadListView;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.melnodex.ui.widget.duodialog.DuoDialog;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class AlbumDetail2Frg extends LoadableFrg implements View.OnClickListener {
    /**
     * Accumulates every page loaded so far and is the list given to both the adapter and the
     * download-all action.
     */
    private TaskList cache = new TaskList();
    private VideoListAdapter adapter = null;
    private PullAndLoadListView listView = null;

    @Override
    protected View createContentView(ViewGroup inflater) {
        View view = this.obtainInflater().inflate(R.layout.fragment_common_listview, inflater, false);
        this.listView = (PullAndLoadListView) view.findViewById(R.id.content_lv);
        // Pull-to-refresh is off, and load-more stays off until a parsed page turns it on.
        this.listView.setRefreshable(false);
        this.listView.setHasMore(false);
        this.adapter = new VideoListAdapter(this.channelInfo);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                AlbumDetail2Frg.this.loadNextPage();
            }
        });
        this.adapter.setClickListener(this);
        return view;
    }

    @Override
    protected void onRightButtonShown() {
        this.rightButton.setVisibility(View.VISIBLE);
        // The button sizes itself to the download-all icon.
        this.rightButton.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.rightButton.setPadding(0, 0, DisplayUtil.dp2px(this.getHostActivity(), 10.0F), 0);
        this.rightButton.setImageDrawable(ResourceUtil.getDrawable(this.getHostActivity(), "icon_download_all"));
    }

    @Override
    protected void onRightClick() {
        // Counts only the items DownloadManager does not already hold under this collection's
        // resourceId, so the dialog reports how many are actually new.
        List<DownloadTask> datas = this.adapter.getItems();
        if (datas != null) {
            int count = 0;
            Iterator<DownloadTask> iterator = datas.iterator();

            while (iterator.hasNext()) {
                DownloadTask task = iterator.next();
                if (!DownloadManager.getInstance().hasTask(this.channelInfo.resourceId, task.resourceId)) {
                    ++count;
                }
            }

            // When every item is already queued, a toast replaces the dialog.
            if (count == 0) {
                ToastUtils.show("已全部添加");
                return;
            }

            DuoDialog.create(this.getHostActivity(), R.id.common_dialog)
                    .show("提示", String.format("确定要下载所有资源\n（下载%d个资源）", count), new DialogButton[]{new DialogButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole loaded cache is handed over, not only the counted items;
                    // DownloadManager is relied on to skip tasks it already holds.
                    DownloadManager.getInstance().addTasks(AlbumDetail2Frg.this.channelInfo, AlbumDetail2Frg.this.cache);
                    ToastUtils.show("添加" + (AlbumDetail2Frg.this.channelInfo == null ? "" : AlbumDetail2Frg.this.channelInfo.title) + "全部资源到下载列表");
                    // Refreshing redraws the rows so their buttons reflect the newly queued tasks.
                    AlbumDetail2Frg.this.adapter.refresh();
                }
            }), new DialogButton("取消", null)});
        }
    }

    @Override
    protected void onRequestError(CacheEntry entry, boolean forceReload) {
        if (this.listView != null) {
            ToastUtils.show("加载失败");
            // A forced reload ends the refresh state, and any other request ends the load-more
            // state, so the list spinner always stops.
            if (forceReload) {
                this.listView.onRefreshComplete(false);
            } else {
                this.listView.onLoadMoreComplete();
            }
        }
    }

    @Override
    protected String getTitle() {
        return channelInfo == null ? "未知分类" : channelInfo.title;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download_btn:
                // The row index comes from the view tag that the adapter set on the button.
                int index = ViewTagUtil.getTagAsInt(v);
                DownloadTask task = adapter.getItem(index);
                if (task != null) {
                    DownloadManager.getInstance().addTask(channelInfo, task);
                    ((Button) v).setText("已添加");
                    v.setEnabled(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected RequestParams createRequest(boolean reload) {
        // Uses the current page counter, which parseResponse advances after each page.
        return ApiRequests.getCollection(channelInfo.resourceId, currentPage, pageSize);
    }

    @Override
    protected void addContentPanel() {
        // Empties both the cache and the adapter so that a fresh load does not append to old rows.
        cache.clear();
        adapter.clear();
    }

    @Override
    protected int parseResponse(JSONObject response, boolean force) {
        // The channel title is passed to the parser together with the response.
        TaskList tmp = MediaListParser.getInstance().parse(response, channelInfo.title);
        cache.addAll(tmp);
        cache.setLoaded(tmp.isLoaded());
        // The list's load-more flag follows the loaded flag of the latest parsed page.
        listView.setHasMore(cache.isLoaded());
        ++currentPage;
        adapter.setItems(cache);
        // Returns 4 when the merged list is empty and 2 otherwise, for the LoadableFrg caller.
        return adapter.isEmpty() ? 4 : 2;
    }
}
