/*
 * Base for pages that load JSON and show one of four panels (loading, content, failed, empty)
 * inside a shared root layout. createContent builds the panels, lets subclasses replace any of
 * them, resets paging through addContentPanel and may start the first load. requestData and
 * loadCache let only one request run at a time, guarded by isRequesting, and pass replies to
 * handleResponse, where the subclass's parseResponse fills the view and returns the state to show.
 * Whether the first load waits for the user-visible hint depends on isLoadOnVisible and
 * shouldReloadOnVisible.
 */
package com.melnodex.oldboy.ui.view.frg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.cache.CacheEntry;
import com.melnodex.oldboy.http.Callbacks;
import com.melnodex.oldboy.http.JsonRequests;
import com.melnodex.oldboy.http.RequestParams;
import com.melnodex.oldboy.ui.adapter.BaseListAdapter;
import com.melnodex.ui.util.ViewUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * 可加载的Fragment基类<br>
 *
 * 基于BaseTitleFrg基类扩展，实现了createContent()，并把createContentView()方法抽象化，由子类创建内容页面。
 * 用一个状态机管理加载中、内容、失败、空数据几种页面状态。子类通过createRequest()和parseResponse()请求并展示数据。
 *
 * 默认使用的是JsonRequests进行数据请求。
 */
public abstract class LoadableFrg extends BaseTitleFrg {

    protected static final String CONTENT_VIEW_ID = "content_view_id";

    /**
     * setState shows only the panel that matches the state; STATE_NONE matches none, so every
     * panel is hidden.
     */
    protected static final int STATE_NONE = 0;
    protected static final int STATE_LOADING = 1;
    protected static final int STATE_CONTENT = 2;
    protected static final int STATE_FAILED = 3;
    protected static final int STATE_EMPTY = 4;

    private RelativeLayout rootLayout = null;
    private View contentView = null;
    private View failedLayout = null;
    private View loadingLayout = null;
    private View emptyLayout = null;

    /**
     * Becomes true once a reply parses to STATE_CONTENT; while it is true, later loads neither
     * bring up the loading panel nor replace the page with the failed panel.
     */
    private boolean dataLoaded = false;
    protected boolean hasRequested = false;

    /**
     * Set when a request starts and cleared in every callback, so a second load started meanwhile
     * is dropped, not queued.
     */
    protected boolean isRequesting = false;
    protected int loadState = STATE_LOADING;

    private boolean isViewCreated = false;
    /**
     * Set only by a visible hint; it lets loadIfNeeded load even when loading otherwise waits for
     * visibility.
     */
    private boolean forceLoad = false;
    /** Set by the first visible hint; later visible hints reload the page. */
    private boolean shownBefore = false;

    /**
     * Page index for the next request; resetState sets it to 0 and subclasses advance it in
     * parseResponse.
     */
    protected int currentPage = 0;

    protected int pageSize = 30;

    @Override
    public final View createContent(ViewGroup container) {
        View rootView = obtainInflater().inflate(R.layout.loadable_fragment, container, false);
        failedLayout = rootView.findViewById(R.id.load_failed_layout);
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        emptyLayout = rootView.findViewById(R.id.empty_data_layout);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.main_layout);

        // 子类可覆盖getEmptyText(),getEmptyIconRes().
        ViewUtil.setText(emptyLayout, R.id.empty_tv, getEmptyText());

        int id = getEmptyIconRes();
        if (id != 0) {
            ImageView iv = (ImageView) rootView.findViewById(R.id.empty_indicacte_iv);
            if (iv != null) {
                iv.setImageResource(id);
            }
        }
        // 重试万能按钮
        Button btn = (Button) rootView.findViewById(R.id.btn_reload);
        if (btn != null) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRetryClicked();
                }
            });
        }
        // STATE_NONE first, so each setup method below starts its panel hidden; setupContentView
        // must come before resetState because addContentPanel works on what createContentView
        // built.
        setState(STATE_NONE);
        setupContentView();
        setupFailedView();
        setupLoadingView();
        setupEmptyView();
        resetState();

        // Set only after all panels exist, so a visible hint that arrives earlier records
        // forceLoad without loading into views that are not there yet.
        isViewCreated = true;
        loadIfNeeded();
        return rootLayout;
    }

    protected boolean shouldReloadOnVisible() {
        return false;
    }

    private void loadIfNeeded() {
        // 可见时才加载的页面，需等到setUserVisibleHint(true)后再加载
        boolean autoLoadIfVisible = isLoadOnVisible() && shouldReloadOnVisible();
        // The load waits for forceLoad only when both hooks return true; for example
        // isLoadOnVisible true with shouldReloadOnVisible false loads straight away once the view
        // is created.
        if (isViewCreated && (!autoLoadIfVisible || forceLoad)) {
            loadFirstPage();
        }
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        // forceLoad is set before loadIfNeeded, so a hint that arrives before the view exists
        // still causes a load in createContent. The first visible hint does not load again a page
        // that loaded on creation; a later one, when the page is shown again, reloads it.
        if (isVisibleToUser && isLoadOnVisible() && (shouldReloadOnVisible() || shownBefore)) {
            forceLoad = true;
            loadIfNeeded();
        }
        // With |= the flag stays true after any visible hint, even when hidden hints follow.
        shownBefore |= isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
    }

    protected boolean isLoadOnVisible() {
        return true;
    }

    private void setupEmptyView() {
        // A view from a subclass takes the default panel's place in the root layout, and
        // emptyLayout then points to it, so setState toggles the replacement; the failed and
        // loading panels below follow the same pattern.
        View view = createEmptyView(rootLayout);
        if (view != null) {
            rootLayout.removeView(emptyLayout);
            rootLayout.addView(view, new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            emptyLayout = view;
        }
        emptyLayout.setVisibility(loadState == STATE_EMPTY ? View.VISIBLE : View.GONE);
    }

    protected String getEmptyText() {
        return "暂无相关数据";
    }

    protected int getEmptyIconRes() {
        return 0;
    }

    protected View createEmptyView(ViewGroup parent) {
        return null;
    }

    private void setupContentView() {
        contentView = createContentView(rootLayout);
        // Added to the RelativeLayout after the layout's own panels, so it draws above them, and
        // replacement panels added later draw above it.
        rootLayout.addView(contentView, new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentView.setVisibility(loadState == STATE_CONTENT ? View.VISIBLE : View.GONE);
    }

    private void setupFailedView() {
        View view = createFailedView(rootLayout);
        if (view != null) {
            rootLayout.removeView(failedLayout);
            rootLayout.addView(view, new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            failedLayout = view;
        }
        failedLayout.setVisibility(loadState == STATE_FAILED ? View.VISIBLE : View.GONE);
    }

    protected View createFailedView(ViewGroup parent) {
        return null;
    }

    private void setupLoadingView() {
        View view = createLoadingView(rootLayout);
        if (view != null) {
            rootLayout.removeView(loadingLayout);
            rootLayout.addView(view, new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            loadingLayout = view;
        }
        loadingLayout.setVisibility(loadState == STATE_LOADING ? View.VISIBLE : View.GONE);
    }

    protected View createLoadingView(ViewGroup parent) {
        return null;
    }

    protected void setState(int state) {
        // Each view is checked for null because createContent calls this before contentView
        // exists.
        loadState = state;
        if (loadingLayout != null) {
            loadingLayout.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        }
        if (contentView != null) {
            contentView.setVisibility(state == STATE_CONTENT ? View.VISIBLE : View.GONE);
        }
        if (failedLayout != null) {
            failedLayout.setVisibility(state == STATE_FAILED ? View.VISIBLE : View.GONE);
        }
        if (emptyLayout != null) {
            emptyLayout.setVisibility(state == STATE_EMPTY ? View.VISIBLE : View.GONE);
        }
    }

    protected int getState() {
        return loadState;
    }

    /**
     * 默认请求的方式
     */
    protected void loadFirstPage() {
        // Differs from loadNextPage only in letting onStart show the loading panel.
        RequestParams params = createRequest(false);
        requestData(params, true);
    }

    protected void loadNextPage() {
        RequestParams params = createRequest(false);
        requestData(params, false);
    }

    protected void loadCache() {
        // A cache request goes through the same isRequesting guard, but it never changes the panel
        // on start or on error; a failure only reaches onRequestError with isCache true.
        RequestParams params = createRequest(true);
        if (isRequesting || params == null) {
            return;
        }
        isRequesting = true;
        JsonRequests.createJsonRequest().executeWithCacheFlag(params, null, false,
                new Callbacks.LoadCallback<JSONObject>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoad(JSONObject jsonObject) {
                        isRequesting = false;
                        handleResponse(jsonObject, true);
                    }
                }, new Callbacks.ErrorCallback() {
                    @Override
                    public void onError(CacheEntry entry) {
                        isRequesting = false;
                        onRequestError(entry, true);
                    }
                });
    }

    protected void requestData(RequestParams params, final boolean showLoadingView) {
        // A request that is already running, or the null that the default createRequest returns,
        // drops the call silently.
        if (isRequesting || params == null) {
            return;
        } else {
            isRequesting = true;
            JsonRequests.createJsonRequest().executeWithCacheFlag(params, new Callbacks.DataCallback<JSONObject>() {
                        @Override
                        public void onData(JSONObject jsonObject) {
                            // Replies can arrive through onData or onLoad; both clear isRequesting
                            // before parsing, so a load started while the result is handled is not
                            // dropped.
                            isRequesting = false;
                            handleResponse(jsonObject, false);
                        }
                    }, true, new Callbacks.LoadCallback<JSONObject>() {
                        @Override
                        public void onStart() {
                            // Only a first-page load before any content has loaded shows the
                            // loading panel; a next-page load keeps the list visible.
                            if (showLoadingView && !dataLoaded) {
                                setState(STATE_LOADING);

                            }
                        }

                        @Override
                        public void onLoad(JSONObject jsonObject) {
                            isRequesting = false;
                            handleResponse(jsonObject, false);
                        }
                    }, new Callbacks.ErrorCallback() {
                        @Override
                        public void onError(CacheEntry entry) {
                            isRequesting = false;
                            // The failed panel replaces the page only while nothing has loaded
                            // yet; after that, the error only reaches onRequestError.
                            if (!dataLoaded) {
                                setState(STATE_FAILED);
                            }
                            onRequestError(entry, false);
                        }
                    });
        }
    }


    protected void onRequestError(CacheEntry entry, boolean isCache) {

    }

    protected void onRetryClicked() {
        // Clearing dataLoaded here lets onStart show the loading panel again for the reload of
        // page 0.
        resetState();
        loadFirstPage();
    }

    private void resetState() {
        currentPage = 0;
        dataLoaded = false;
        addContentPanel();
    }

    private void handleResponse(JSONObject jsonObject, boolean isCache) {
        // Only STATE_CONTENT marks data as loaded; an empty or failed result leaves dataLoaded
        // false, so the next load can still show the loading or failed panel.
        int state = parseResponse(jsonObject, isCache);
        if (state == STATE_CONTENT) {
            dataLoaded = true;
        }
        setState(state);
    }

    /**
     * 请求数据后，填充contentView，返回新的页面状态。
     *
     * 需要重写满足界面内容展示的需求！
     */
    protected int parseResponse(JSONObject jsonObject, boolean isCache) {
        // The default keeps the loading panel up, so a subclass that does not override this never
        // leaves the loading state.
        return STATE_LOADING;
    }

    protected final <T> int fillAdapter(BaseListAdapter<T> adapter, List<T> datas) {
        // null gives STATE_FAILED, size 0 gives STATE_EMPTY, and only a non-empty list reaches the
        // adapter, so an empty result leaves earlier items in it.
        int state;
        if (datas == null) {
            state = STATE_FAILED;
        } else if (datas.size() == 0) {
            state = STATE_EMPTY;
        } else {
            state = STATE_CONTENT;
            adapter.setItems(datas);
        }
        return state;
    }

    protected abstract View createContentView(ViewGroup parent);

    /**
     * resetState calls this to clear the content; because it is package-private, only subclasses
     * in this package can implement it.
     */
    abstract void addContentPanel();

    protected RequestParams createRequest(boolean isCache) {
        // Returning null makes every load method return without requesting.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
