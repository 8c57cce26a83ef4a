/*
 * Shows one channel as a paged list of videos under a header grid of top collections, and lets the
 * user queue a video into a default collection for that channel. LoadableFrg drives the requests:
 * createRequest builds each page's parameters, and parseResponse merges the results into albums
 * and both adapters and returns the state to show. A DownloadObserver is registered on the event
 * bus in createContentView and unregistered in onDestroy; it removes rows whose download was
 * deleted and refreshes the list when the default collection empties. channelInfo must already be
 * set when the content view is built, because the header title and the default collection id read
 * it.
 */
package com.melnodex.oldboy.ui.view.frg;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melnodex.app.util.ListUtils;
import com.melnodex.app.util.ToastUtils;
import com.melnodex.base.func.Predicate;
import com.melnodex.base.util.JsonUtil;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.cache.CacheEntry;
import com.melnodex.oldboy.listener.DefaultProgressListener;
import com.melnodex.oldboy.listener.ProgressListener;
import com.melnodex.oldboy.message.EventBus;
import com.melnodex.oldboy.message.EventType;
import com.melnodex.oldboy.download.DownloadManager;
import com.melnodex.oldboy.download.DownloadStatus;
import com.melnodex.oldboy.http.ApiRequests;
import com.melnodex.oldboy.http.RequestParams;
import com.melnodex.oldboy.model.DownloadTask;
import com.melnodex.oldboy.model.MediaType;
import com.melnodex.oldboy.model.TaskList;
import com.melnodex.oldboy.json.MediaListParser;
import com.melnodex.oldboy.ui.adapter.AllAlbumAdapter;
import com.melnodex.oldboy.ui.adapter.VideoListAdapter;
import com.melnodex.oldboy.ui.format.FragmentNavigator;
import com.melnodex.oldboy.ui.format.ViewTagUtil;
import com.melnodex.ui.util.ViewUtil;
import com.melnodex.ui.widget.PullAndLoadListView;
import com.melnodex.ui.widget.UnScrollGridView;

import java.util.List;

import org.json.JSONObject;

public class HomeFrg extends LoadableFrg implements View.OnClickListener {

    /**
     * Keeps the video list in step with download events; it receives them only between
     * registration in createContentView and onDestroy.
     */
    private class DownloadObserver extends DefaultProgressListener {
        @Override
        public void onTaskStatusChanged(final DownloadTask task, DownloadStatus status) {
            // Only the deleted status matters here, and rows are matched by resourceId, so a task
            // object other than the adapter's own still finds its row.
            if (status == DownloadStatus.DELET) {
                int index = ListUtils.indexOf(adapter.getItems(), new Predicate<DownloadTask>() {
                    @Override
                    public boolean test(DownloadTask t) {
                        return t.resourceId == task.resourceId;
                    }
                });

                // A negative index means no row matched, for example a deleted video that is not
                // in the loaded pages, and nothing is removed then.
                if (index >= 0) {
                    ViewUtil.removeListItem(listView, adapter, index);
                }
            }
        }

        @Override
        public void onTaskRemoved(int resid) {
            // createDefaultAlbum builds a new object on each call, so the ids are compared: the
            // negated channel id, such as -12 for channel 12. The adapter is refreshed only when
            // that group is missing or empty.
            if (resid == createDefaultAlbum().resourceId) {
                List<DownloadTask> tasks = DownloadManager.getInstance().getGroup(resid);
                if (tasks == null || tasks.size() == 0) {
                    adapter.refresh();
                }
            }
        }
    }

    /**
     * Kept in a field so that the same instance can be unregistered in onDestroy.
     */
    private ProgressListener downloadListener = new DownloadObserver();

    /**
     * Collects the normal items of every page; addContentPanel clears it before a first page or a
     * cache load.
     */
    private TaskList albums = new TaskList();
    private VideoListAdapter adapter = null;
    private AllAlbumAdapter headerAdapter = new AllAlbumAdapter();
    private PullAndLoadListView listView = null;

    private View containerLayout = null;

    @Override
    protected View createContentView(ViewGroup parent) {
        View view = obtainInflater().inflate(R.layout.fragment_common_listview, parent, false);
        listView = (PullAndLoadListView) view.findViewById(R.id.content_lv);
        // No page has said the server has more yet; parseResponse sets it from each page.
        listView.setHasMore(false);
        listView.addHeaderView(createHeaderView());
        // createHeaderView on the line before set containerLayout, so it is not null here.
        setLayoutVisible(containerLayout, false);
        adapter = new VideoListAdapter(createDefaultAlbum());
        listView.setAdapter(adapter);
        listView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Bound to the list's load-more gesture; requestData drops the call while another
                // request is still running.
                loadNextPage();
            }
        });

        listView.setRefreshable(false);
        adapter.setClickListener(this);
        // Download events are received from here until onDestroy unregisters the same listener.
        EventBus.getInstance().register(EventType.OBSERVER_DOWNLOAD, downloadListener);
        return view;
    }

    @Override
    protected boolean isLoadOnVisible() {
        return false;
    }

    @Override
    protected void onRequestError(CacheEntry entry, boolean fromCache) {
        if (listView == null) {
            return;
        }
        ToastUtils.show("加载失败");
        if (fromCache) {
            listView.onRefreshComplete(false);
        } else {
            listView.onLoadMoreComplete();
        }
    }

    protected View createHeaderView() {
        // Inflated without a parent because the list attaches it as a header; the grid shows three
        // columns, and the transparent selector removes the press highlight.
        View headView = getHostActivity().getLayoutInflater().inflate(R.layout.view_home_header, null);
        UnScrollGridView gridView = (UnScrollGridView) headView.findViewById(R.id.content_gv);
        gridView.setNumColumns(3);
        gridView.setSelector(new ColorDrawable(0));
        gridView.setAdapter(headerAdapter);
        headerAdapter.setOnItemClickListener(new AllAlbumAdapter.ItemClickListener() {
            @Override
            public void onItemClick(DownloadTask item, int position) {
                // A null item whose position equals the item count is the trailing tile, for
                // example position 6 with six collections, and it opens the full collection list;
                // any other null item does nothing.
                if (item != null) {
                    // parentId is set on the clicked item itself before it is bundled, so the
                    // bundle carries the channel id as its parent.
                    item.parentId = channelInfo.resourceId;
                    AlbumDetail2Frg frg = new AlbumDetail2Frg();
                    frg.setArguments(item.toBundle());
                    FragmentNavigator.showMainFragment(frg, "AlbumDetailFrg");
                } else if (headerAdapter.getItems() != null && headerAdapter.getItems().size() == position) {
                    AllAlbumFrg frg = new AllAlbumFrg();
                    frg.setArguments(channelInfo.toBundle());
                    FragmentNavigator.showMainFragment(frg, "AllAlbumFrg");
                }
            }
        });
        containerLayout = headView.findViewById(R.id.layout_container);
        TextView tv = (TextView) headView.findViewById(R.id.hot_list_title);
        tv.setText("最热" + channelInfo.title);
        return headView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download_btn:
                // The row position comes from the button's tag; a task that exists is queued in
                // the default collection, and its button is relabelled and disabled.
                int index = ViewTagUtil.getTagAsInt(v);
                DownloadTask task = adapter.getItem(index);
                if (task != null) {
                    DownloadManager.getInstance().addTask(createDefaultAlbum(), task);

                    Button btn = (Button) v;
                    btn.setText("已添加");
                    btn.setEnabled(false);
                    // 任务放到默认合集中面
                }
                break;

            default:
                break;
        }
    }

    /**
     * Builds a new collection-type task on each call, with the negated channel id as its id
     * (channel 7 gives -7); onTaskRemoved recognises the group by that id.
     */
    private DownloadTask createDefaultAlbum() {
        DownloadTask album = new DownloadTask();
        int id = 0 - channelInfo.resourceId;
        album.resourceId = id;
        album.title = "默认合集";
        album.parentId = channelInfo.resourceId;
        album.resourceType = MediaType.Col;
        return album;
    }

    @Override
    protected RequestParams createRequest(boolean cache) {
        // The cache request always asks for page 0, while a network request asks for currentPage,
        // which parseResponse advances.
        return cache ? ApiRequests.getList(channelInfo.resourceId, 0, pageSize)
                : ApiRequests.getList(channelInfo.resourceId, currentPage, pageSize);
    }

    @Override
    protected void addContentPanel() {
        albums.clear();
        adapter.clear();
        setLayoutVisible(containerLayout, false);
    }

    @Override
    protected int parseResponse(JSONObject jsonObject, boolean fromCache) {
        int state = STATE_CONTENT;
        // Shows the content view before parsing; the state returned at the end is what
        // handleResponse finally applies.
        setState(STATE_CONTENT);
        TaskList topList = null;
        // Top collections sit under the optional collist key; without that key topList stays null.
        if (jsonObject.has("collist")) {
            topList = MediaListParser.getInstance().parse(JsonUtil.getJSONObject(jsonObject, "collist"),
                    channelInfo.title);
        }

        TaskList normalList = MediaListParser.getInstance().parse(jsonObject, channelInfo.title);
        if (fromCache) {
            // A cache reply with nothing in either list keeps the current items and returns
            // STATE_CONTENT at once; any other cache reply replaces everything.
            if (ListUtils.isEmpty(topList) && ListUtils.isEmpty(normalList)) {
                ToastUtils.show("未获得更新数据");
                listView.onRefreshComplete(false);
                return state;
            } else {
                listView.onRefreshComplete(true);
            }
            addContentPanel();
        }
        // A first network page also starts from empty lists; for a cache load this clears a second
        // time.
        if (currentPage == 0) {
            addContentPanel();
        }

        // A missing or empty top list leaves the header as it is, which after addContentPanel
        // means hidden.
        if (!ListUtils.isEmpty(topList)) {
            setLayoutVisible(containerLayout, true);
            headerAdapter.setData(topList, channelInfo.title);
        }

        albums.addAll(normalList);
        // The has-more flag follows the latest page only, so the list stops asking for more once
        // a page says the server has no more.
        albums.setLoaded(normalList.isLoaded());

        listView.setHasMore(albums.isLoaded());

        // Without curpage the next page comes from the item count: with pageSize 30, 30 items give
        // 29/30+1 = 1 and 31 give 2, and 0 items give -1/30+1 = 1 because integer division rounds
        // toward zero.
        currentPage = (albums.size() - 1) / pageSize + 1;
        if (jsonObject.has("curpage")) {
            // When the server sends curpage, the next page is that value plus one; the count-based
            // page is passed as the default.
            currentPage = JsonUtil.getInt(jsonObject, "curpage", currentPage) + 1;
        }

        adapter.setItems(albums);
        // The page is empty only when both the list and the header have no items, so top
        // collections alone still count as content.
        state = adapter.isEmpty() && headerAdapter.isEmpty() ? STATE_EMPTY : STATE_CONTENT;
        return state;
    }

    protected void setLayoutVisible(View ll, boolean visible) {
        // GONE rather than INVISIBLE, so a hidden header takes no space in the list.
        ll.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this the event bus would keep calling into a destroyed fragment's list and
        // adapter.
        EventBus.getInstance().unregister(EventType.OBSERVER_DOWNLOAD, downloadListener);
    }

}
