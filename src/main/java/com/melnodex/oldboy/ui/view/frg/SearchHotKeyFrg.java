/*
 * Shows a paged list of hot search keywords and passes a tapped keyword to the HotKeyListener set
 * by its owner. The base LoadableFrg sends the request built by createRequest and hands the JSON
 * to parseResponse. parseResponse appends the keywords, records whether more pages exist and
 * advances currentPage, so the next createRequest asks for the following page. Scrolling to the
 * end calls loadNextPage through the list's load-more listener.
 */
package com.melnodex.oldboy.ui.view.frg;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.base.util.JsonUtil;
import com.melnodex.base.util.StringUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.http.ApiRequests;
import com.melnodex.oldboy.http.RequestParams;
import com.melnodex.oldboy.model.DownloadTask;
import com.melnodex.oldboy.ui.adapter.TextAdapter;
import com.melnodex.oldboy.ui.format.ViewTagUtil;
import com.melnodex.ui.widget.PullAndLoadListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchHotKeyFrg extends LoadableFrg implements View.OnClickListener {
    private PullAndLoadListView listView;
    private TextAdapter hotKeyAdapter;
    private HotKeyListener listener = null;

    @Override
    protected View createContentView(ViewGroup container) {
        View contentView = obtainInflater().inflate(
                R.layout.fragment_common_listview, container, false);
        listView = (PullAndLoadListView) contentView
                .findViewById(R.id.content_lv);
        // Pull-to-refresh is off, and load-more stays off until a response reports more pages.
        listView.setRefreshable(false);
        listView.setHasMore(false);

        View tempHeaderView = obtainInflater().inflate(
                R.layout.view_search_hotkey_header, null);

        listView.addHeaderView(tempHeaderView);

        // Row clicks go through the adapter's click listener instead, and the transparent selector
        // removes the row press highlight.
        listView.setOnItemClickListener(null);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        hotKeyAdapter = new TextAdapter(getHostActivity(), 2);
        listView.setAdapter(hotKeyAdapter);
        listView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
        hotKeyAdapter.setClickListener(this);
        return contentView;
    }

    @Override
    void addContentPanel() {

    }

    /**
     * Returns 4 when "list" is missing, empty or yields no items, and 2 when the adapter ends up
     * with items. Example: {"list":["a","b"],"hasmore":1} adds two items, turns load-more on,
     * raises currentPage by one and returns 2. Entries that fail to read are skipped, and
     * "hasmore" counts only when it equals 1.
     */
    @Override
    protected int parseResponse(JSONObject root, boolean fromCache) {
        int state = 4;
        JSONArray jsonArray = null;
        try {
            jsonArray = root.getJSONArray("list");
        } catch (JSONException e) {
            return state;
        }
        if (jsonArray == null || jsonArray.length() == 0) {
            return state;
        }

        List<DownloadTask> list = new ArrayList<DownloadTask>();
        int len = jsonArray.length();
        for (int i = 0; i < len; ++i) {
            try {
                DownloadTask item = new DownloadTask();
                String keyword = jsonArray.getString(i);
                item.title = keyword;
                list.add(item);
            } catch (JSONException e) {
            }
        }
        if (list != null && list.size() != 0) {
            boolean hasMore = false;
            if (root.has("hasmore")) {
                hasMore = (1 == JsonUtil.getInt(root, "hasmore", 0));
            }
            hotKeyAdapter.addAll(list);
            this.listView.setHasMore(hasMore);
            // Advanced only after a non-empty page, so an empty or failed reply asks for the same
            // page again.
            this.currentPage++;
            state = hotKeyAdapter.isEmpty() ? 4 : 2;
        } else {
            return state;
        }
        return state;
    }

    @Override
    protected RequestParams createRequest(boolean fromUser) {
        return ApiRequests.getHotKeys(this.currentPage, this.pageSize);
    }

    @Override
    public void onClick(View v) {
        // The row position comes from the clicked view's tag. The listener is called only when the
        // item has a non-empty title and a listener has been set.
        int position = ViewTagUtil.getTagAsInt(v);
        DownloadTask tempItem = (DownloadTask) hotKeyAdapter.getItem(position);
        if (tempItem != null) {
            String keyword = tempItem.title;
            if (!StringUtils.isEmpty(keyword)) {
                if (listener != null) {
                    listener.onHotKeySelected(keyword);
                }
            }
        }
    }

    public static interface HotKeyListener {
        void onHotKeySelected(String hotKey);
    }

    public void setHotKeyListener(HotKeyListener listener) {
        this.listener = listener;
    }

}
