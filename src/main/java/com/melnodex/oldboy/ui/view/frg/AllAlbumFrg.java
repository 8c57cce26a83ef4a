/*
 * Lists the sub-collections of a channel, page by page, and opens a video list when an item is
 * clicked. Each parsed page is appended to a cache that is handed whole to HomeHeaderAdapter. A
 * click reads the item index from the view tag, records the channel as the item's parent and opens
 * AlbumDetail2Frg with the item's bundle.
 */
package com.melnodex.oldboy.ui.view.frg;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.app.util.DisplayUtil;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.model.DownloadTask;
import com.melnodex.oldboy.model.TaskList;
import com.melnodex.oldboy.json.MediaListParser;
import com.melnodex.oldboy.http.ApiRequests;
import com.melnodex.oldboy.http.RequestParams;
import com.melnodex.oldboy.ui.adapter.HomeHeaderAdapter;
import com.melnodex.oldboy.ui.format.FragmentNavigator;
import com.melnodex.oldboy.ui.format.ViewTagUtil;
import com.melnodex.ui.widget.PullAndLoadListView;

import org.json.JSONObject;

/**
 * 全部分类
 */
public class AllAlbumFrg extends LoadableFrg implements View.OnClickListener {
    PullAndLoadListView listView;
    /**
     * 已加载的所有数据
     */
    private TaskList cache = new TaskList();
    HomeHeaderAdapter adapter;

    @Override
    protected View createContentView(ViewGroup viewGroup) {
        View view = obtainInflater().inflate(R.layout.fragment_common_listview, viewGroup,
                false);
        listView = (PullAndLoadListView) view.findViewById(R.id.content_lv);
        // Adds 10dp of space above the first row.
        listView.addTopSpace(getHostActivity(), DisplayUtil.dp2px(getHostActivity(), 10f));
        listView.setRefreshable(false);
        listView.setHasMore(false);

        listView.setOnItemClickListener(null);
        listView.setSelector(new ColorDrawable(0x00));
        listView.setBackgroundColor(0xFFFFFFFF);
        adapter = new HomeHeaderAdapter(getHostActivity(), 2);
        adapter.setClickListener(this);
        listView.setAdapter(adapter);
        listView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
        return view;
    }


    @Override
    protected String getTitle() {
        return this.channelInfo == null ? "全部" : this.channelInfo.title;
    }

    @Override
    protected RequestParams createRequest(boolean reload) {
        return ApiRequests.getCollectionList(channelInfo.resourceId, currentPage, pageSize);
    }

    @Override
    public void onClick(View v) {
        int btnPosition = ViewTagUtil.getTagAsInt(v);
        // The adapter position comes from the view tag. The cast assumes HomeHeaderAdapter holds
        // DownloadTask items.
        DownloadTask item = (DownloadTask) adapter.getItem(btnPosition);

        if (item != null) {
            // Sets parentId on the item before toBundle, so the opened page receives the parent id
            // in its arguments.
            item.parentId = channelInfo.resourceId;
            AlbumDetail2Frg frg = new AlbumDetail2Frg();
            // The detail page is shown under the "AlbumDetailFrg" tag even though the class is
            // AlbumDetail2Frg.
            frg.setArguments(item.toBundle());
            FragmentNavigator.showMainFragment(frg, "AlbumDetailFrg");
        }
    }

    @Override
    protected int parseResponse(JSONObject response, boolean force) {
        // Switches to the content state before parsing, so the content panel shows even when the
        // result is empty.
        setState(STATE_CONTENT);
        // Passes the channel's framePath to the parser, where the detail pages pass the title.
        TaskList tmp = MediaListParser.getInstance().parse(response, channelInfo.framePath);
        cache.addAll(tmp);
        cache.setLoaded(tmp.isLoaded());
        listView.setHasMore(cache.isLoaded());
        ++currentPage;
        adapter.setItems(cache);
        return adapter.isEmpty() ? 4 : 2;
    }

    @Override
    void addContentPanel() {
        cache.clear();
        adapter.clear();
    }
}
