/*
 * Shows a collection's detail page: a header with cover, title, score, episode count,
 * year/area/language, type and an expandable summary, followed by a two-per-row list of videos.
 * parsePage handles each response. On the first page it clears the cache and binds the header from
 * the same response. It then appends the parsed items to the cache and gives the whole cache to
 * DoubleAlbumAdapter. The two buttons in each row call onClick, which reads the row index from the
 * view tag and queues that task in DownloadManager.
 */
package com.melnodex.oldboy.ui.view.frg;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.base.util.StringUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.download.DownloadManager;
import com.melnodex.oldboy.model.DownloadTask;
import com.melnodex.oldboy.model.TaskList;
import com.melnodex.oldboy.json.MediaItemJson;
import com.melnodex.oldboy.json.MediaListParser;
import com.melnodex.oldboy.http.ApiRequests;
import com.melnodex.oldboy.http.RequestParams;
import com.melnodex.oldboy.ui.adapter.DoubleAlbumAdapter;
import com.melnodex.oldboy.ui.format.ImageLoadHelper;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.ui.util.ViewUtil;
import com.melnodex.ui.widget.PullAndLoadListView;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumDetailFrg extends LoadableFrg implements View.OnClickListener {
    private PullAndLoadListView listView;
    private View headerView;
    /**
     * Tracks whether the summary is expanded. The summary's click listener flips it.
     */
    private boolean expanded = false;
    private DoubleAlbumAdapter adapter = new DoubleAlbumAdapter();

    /**
     * 已加载的所有数据
     */
    private TaskList cache = new TaskList();


    @Override
    protected View createContentView(ViewGroup viewGroup) {
        View view = obtainInflater().inflate(R.layout.fragment_common_listview, viewGroup,
                false);
        listView = (PullAndLoadListView) view.findViewById(R.id.content_lv);
        listView.setRefreshable(false);
        listView.setHasMore(false);

        // The header is added before setAdapter, because older Android versions do not accept
        // header views after an adapter is set.
        addHeader();

        listView.setOnItemClickListener(null);
        // A transparent selector and a null item listener mean that whole rows give no feedback
        // and only the row buttons respond.
        listView.setSelector(new ColorDrawable(0x00));
        listView.setBackgroundColor(0xFFFFFFFF);

        listView.setAdapter(adapter);
        listView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
        adapter.setClickListener(this);
        return view;
    }

    @Override
    protected String getTitle() {
        return channelInfo == null ? "未知分类" : channelInfo.title;
    }

    @Override
    protected boolean shouldReloadOnVisible() {
        return false;
    }

    protected void addHeader() {
        // Inflates with MainActivity.Instance's inflater and a null parent, so the header's root
        // layout params come from addHeaderView rather than from the XML.
        headerView = MainActivity.Instance.getLayoutInflater().inflate(R.layout.video_album_detail_header,
                null);
        listView.addHeaderView(headerView);
    }

    @Override
    public void onClick(View v) {
        // A view with no tag yields -1. A tag that is not a number makes Integer.parseInt throw
        // NumberFormatException.
        int btnPosition = getTagPosition(v);
        DownloadTask clickItem = (DownloadTask) adapter.getItem(btnPosition);
        switch (v.getId()) {
            case R.id.item_first:
            case R.id.item_sec:
                if (clickItem != null) {
                    DownloadManager.getInstance().addTask(channelInfo, clickItem);
                    ((Button) v).setText("已添加");
                    v.setEnabled(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads a row index stored as a tag. A tag of "3" gives 3, and a missing view or tag gives -1.
     */
    private int getTagPosition(View v) {
        if (v != null && v.getTag() != null) {
            return Integer.parseInt(v.getTag().toString());
        } else {
            return -1;
        }
    }

    @Override
    protected RequestParams createRequest(boolean reload) {
        return ApiRequests.getCollection(channelInfo.resourceId, currentPage, pageSize);
    }

    @Override
    protected void addContentPanel() {
        cache.clear();
    }

    protected int parsePage(JSONObject response) {
        // Only page 0 resets the cache and fills the header, so the summary is parsed once and
        // later pages only append items.
        if (currentPage == 0) {
            addContentPanel();

            DownloadTask album = null;
            try {
                // If parsing fails, album stays null and bindHeader returns without touching the
                // header.
                album = MediaItemJson.getInstance().parseItem(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            bindHeader(album);
        }

        TaskList tmp = MediaListParser.getInstance().parse(response, channelInfo.title);
        cache.addAll(tmp);
        cache.setLoaded(tmp.isLoaded());
        listView.setHasMore(cache.isLoaded());
        ++currentPage;
        adapter.setItems(cache);
        // Returns 4 when nothing has been loaded and 2 otherwise, the same codes as the other list
        // fragments.
        return adapter.isEmpty() ? 4 : 2;
    }


    private void bindHeader(DownloadTask album) {
        if (album == null) {
            return;
        }

        final ImageView imageView = (ImageView) headerView.findViewById(R.id.item_cover);
        // The big vertical default drawable shows while the cover loads or if it fails.
        ImageLoadHelper.displayImageWithOptions(album.imageUrl, imageView, ImageLoadHelper.buildOptions(R.drawable.default_vertical_big, 0, true, true));

        ViewUtil.setText(headerView, R.id.item_title, album.title);

        ViewUtil.setText(headerView, R.id.item_score, album.score + "分");
        // A childCount of 30 shows "更新至:30集".
        ViewUtil.setText(headerView, R.id.item_tracks, "更新至:" + album.childCount + "集");

        bindAreaInfo(album);
        // Missing tags fall back to a fixed type label, and a missing summary falls back to a
        // fixed placeholder.
        String type = StringUtils.isEmpty(album.tags) ? "广场舞" : album.tags;
        ViewUtil.setText(headerView, R.id.item_type_info, "类型:" + type);
        String desc = StringUtils.isEmpty(album.summary) ? "暂无简介" : album.summary;
        ViewUtil.setTextAndClick(headerView, R.id.item_des, desc, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView txtView = (TextView) v;
                // Toggles between four lines and a practically unlimited 1000, reading the flag
                // before it is flipped.
                txtView.setMaxLines(expanded ? 4 : 1000);
                expanded = !expanded;
            }
        });
    }

    /**
     * Joins up to three parts with '/'. Only the first 4 characters of createYear are used, so
     * "2015-06" gives "2015". Empty parts are skipped, and if every part is empty the view keeps
     * its layout text.
     */
    private void bindAreaInfo(DownloadTask album) {
        StringBuilder builder = new StringBuilder();
        // A year shorter than four characters is skipped, so substring(0, 4) never runs out of
        // range.
        if (!StringUtils.isEmpty(album.createYear) && album.createYear.length() >= 4) {
            builder.append(album.createYear.substring(0, 4));
        }
        if (!StringUtils.isEmpty(album.area)) {
            if (builder.length() > 0) {
                builder.append('/');
            }
            builder.append(album.area);
        }
        if (!StringUtils.isEmpty(album.language)) {
            if (builder.length() > 0) {
                builder.append('/');
            }
            builder.append(album.language);
        }
        if (builder.length() > 0) {
            ViewUtil.setText(headerView, R.id.item_area_info, builder.toString());
        }
    }


}
