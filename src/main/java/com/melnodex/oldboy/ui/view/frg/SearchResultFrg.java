/*
 * Runs keyword searches and lists the matching videos, and each row can queue a download. search
 * resets the list, paging and cache, then posts loadResults to the EventBus. loadResults requests
 * one page, and handleResponse merges it into resultCache, which feeds the adapter. The load-more
 * listener calls loadResults again with the stored keyword, and the isRequesting flag allows only
 * one request at a time. loadFirstPage can also start the first query from channelInfo.
 */
package com.melnodex.oldboy.ui.view.frg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.melnodex.base.util.StringUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.cache.CacheEntry;
import com.melnodex.oldboy.message.EventBus;
import com.melnodex.oldboy.download.DownloadManager;
import com.melnodex.oldboy.model.DownloadTask;
import com.melnodex.oldboy.model.MediaType;
import com.melnodex.oldboy.model.TaskList;
import com.melnodex.oldboy.json.MediaListParser;
import com.melnodex.oldboy.ui.adapter.VideoListAdapter;
import com.melnodex.oldboy.ui.format.ViewTagUtil;
import com.melnodex.oldboy.http.ApiRequests;
import com.melnodex.oldboy.http.JsonRequests;
import com.melnodex.oldboy.http.RequestParams;
import com.melnodex.oldboy.http.Callbacks.ErrorCallback;
import com.melnodex.oldboy.http.Callbacks.LoadCallback;
import com.melnodex.ui.helper.ViewFinder;
import com.melnodex.ui.widget.PullAndLoadListView;

import org.json.JSONObject;

public class SearchResultFrg extends LoadableFrg implements View.OnClickListener {
    protected PullAndLoadListView listView;
    private static final String TAG = "SearchResult";
    private String keyword = null;
    private String source = "Unknown";
    private boolean initialized = false;
    /**
     * keyword is still null at this point, so the adapter receives an item titled "def".
     */
    private VideoListAdapter resultAdapter = new VideoListAdapter(buildSearchItem(keyword));
    /**
     * Holds every page of the current query; the adapter is reset to this list after each
     * response.
     */
    private TaskList resultCache = new TaskList();
    private ViewFinder viewHelper;

    @Override
    protected View createContentView(ViewGroup container) {
        View contentView = obtainInflater().inflate(
                R.layout.fragment_common_listview, container, false);
        viewHelper = new ViewFinder(contentView);
        listView = (PullAndLoadListView) viewHelper.findView(R.id.content_lv);
        listView.setAdapter(resultAdapter);
        resultAdapter.setClickListener(this);
        listView.setRefreshable(false);
        listView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadResults(keyword);
            }
        });
        return contentView;
    }

    @Override
    void addContentPanel() {

    }

    /**
     * Builds the fixed descriptor used for the adapter and for download groups. A null or empty
     * title becomes "def" and any other title is trimmed, so " cats " becomes "cats". The
     * remaining fields are constants.
     */
    private DownloadTask buildSearchItem(String title) {
        if (StringUtils.isEmpty(title)) {
            title = "def";
        }
        title = title.trim();
        DownloadTask item = new DownloadTask();
        item.resourceId = -10;
        item.title = title;
        item.framePath = "search_input";
        item.parentId = 4;
        item.programName = "其它";
        return item;
    }

    @Override
    protected void loadFirstPage() {
        if (channelInfo != null && !StringUtils.isEmpty(channelInfo.title)) {
            search(channelInfo.title, channelInfo.framePath);
        }
    }

    /**
     * Does nothing until the view exists, because listView is created in createContentView.
     * currentPage is reset to 0 and resultCache is cleared before the posted load, so the first
     * page replaces the old results instead of extending them.
     */
    public void search(String title, String source) {
        if (this.listView == null)
            return;
        this.listView.setSelectionAfterHeaderView();
        resultAdapter.clear();
        resultAdapter.refresh();
        this.listView.setHasMore(false);
        resultCache.clear();
        this.currentPage = 0;
        this.source = source;
        final String finalKey = title;

        // The load runs from the posted EventBus task rather than inline, so it happens after this
        // method returns.
        EventBus.getInstance().post(
                new EventBus.BaseTask() {
                    @Override
                    public void execute() {
                        loadResults(finalKey);
                    }
                });
    }

    /**
     * keyword is stored before the in-flight check, so a later load-more uses the newest key even
     * when this call is skipped. The loading state is set only while the list is empty, so paging
     * keeps the existing rows on screen.
     */
    private void loadResults(String key) {
        keyword = key;
        if (resultAdapter.isEmpty()) {
            this.setState(STATE_LOADING);
        }
        RequestParams request = ApiRequests.search(key, source,
                this.currentPage, this.pageSize);
        // A call made while a request is running is dropped, not queued.
        if (!this.isRequesting && request != null) {
            this.isRequesting = true;
            JsonRequests.createJsonRequest().executeWithCacheFlag(request, null, false,
                    new LoadCallback<JSONObject>() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onLoad(JSONObject data) {
                            isRequesting = false;
                            handleResponse(data);
                        }

                    }, new ErrorCallback() {
                        @Override
                        public void onError(CacheEntry entry) {
                            isRequesting = false;
                            onRequestError(entry, true);
                        }
                    });
        }

    }

    /**
     * Appends the parsed page to resultCache and takes the load-more flag from its loaded state;
     * currentPage advances after every response. The state becomes 4 when the adapter is empty and
     * 2 otherwise.
     */
    private void handleResponse(JSONObject root) {
        MediaListParser parser = MediaListParser.getInstance();
        TaskList list = parser.parse(root, source);
        this.resultCache.addAll(list);
        this.resultCache.setLoaded(list.isLoaded());
        this.listView.setHasMore(resultCache.isLoaded());
        this.currentPage++;
        resultAdapter.setItems(resultCache);
        int state = resultAdapter.isEmpty() ? 4 : 2;
        setState(state);
    }

    @Override
    protected boolean shouldReloadOnVisible() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download_btn: {
                // Each download button holds its row position in its tag. The item is queued under
                // a collection-type group built by buildSearchItem, then the button is relabelled
                // and disabled so that button can't add the row a second time.
                int position = ViewTagUtil.getTagAsInt(v);
                DownloadTask item = resultAdapter.getItem(position);
                if (item != null) {
                    DownloadTask downloadMission = buildSearchItem(
                            "我的搜索");
                    downloadMission.resourceType = MediaType.Col;
                    DownloadManager.getInstance().addTask(downloadMission, item);
                    ((Button) v).setText("已添加");
                    v.setEnabled(false);
                }
                break;
            }
        }
    }

}
