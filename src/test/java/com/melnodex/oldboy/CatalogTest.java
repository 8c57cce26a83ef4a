/*
 * Robolectric tests of browsing the catalogue against the stub server. They cover the home channel
 * list with its paging, failures and cache, the featured grid and its collection pages, hot-key
 * and typed search with back navigation, signed replies, and sharing from a row. setUp shows
 * MainActivity and waits for two home rows. The static helpers shown, waitForRows, row and title
 * are also used by BackgroundTest and DownloadTest. Checks read either the views, found by walking
 * the visible tree, or server.requests, the requests the stub recorded with their type and
 * parameters.
 */
package com.melnodex.oldboy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.app.util.SpUtils;
import com.melnodex.oldboy.http.ApiRequests;
import com.melnodex.oldboy.http.Callbacks;
import com.melnodex.oldboy.http.JsonRequests;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.ui.widget.PullAndLoadListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.CatalogServer;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest {
    private CatalogServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = AppHost.server();
        activity = AppHost.show(Robolectric.buildActivity(MainActivity.class).setup().get());
        waitForRows(homeList(), 2);
    }

    /** The shown lists of this type, in tree order. */
    static <T extends View> List<T> shown(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (root.isShown() && type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(shown(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    private ListView homeList() {
        return (ListView) activity.findViewById(R.id.content_lv);
    }

    /** The list shown over the tabs (pages opened from the home screen). */
    private ListView childList() {
        // The last shown list in tree order is taken as the top page.
        List<PullAndLoadListView> lists = shown(activity.findViewById(R.id.app_child_layout), PullAndLoadListView.class);
        // Null when no child page shows a list, which tests use to tell that every child page has
        // closed.
        return lists.isEmpty() ? null : lists.get(lists.size() - 1);
    }

    /**
     * Counts rows past the header views, so a count of 2 means two data rows.
     */
    static void waitForRows(final ListView list, final int count) throws Exception {
        AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() - list.getHeaderViewsCount() >= count;
            }
        });
    }

    /**
     * Builds a fresh row view from the adapter, offset past the headers and with no convertView;
     * it is not the view on screen.
     */
    static View row(ListView list, int index) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
    }

    static String title(ListView list, int index) {
        return ((TextView) row(list, index).findViewById(R.id.item_title)).getText().toString();
    }

    /**
     * True if any recorded request has this type and the parameter key equals value. A missing
     * parameter never matches, since value.equals(null) is false.
     */
    private boolean requested(String type, String key, String value) {
        for (CatalogServer.Request r : server.requests) {
            if (type.equals(r.type) && value.equals(r.params.get(key))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void channelListShowsRowsAndLoadsEachNextPageOnceUntilTheLast() throws Exception {
        final ListView list = homeList();
        assertEquals("1. 广场舞第1课", title(list, 0));
        // Selecting the last row moves the list to its end, which is expected to ask for page 1.
        list.setSelection(list.getCount() - 1);
        AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return requested("getlist", "pg", "1");
            }
        });
        // After page 1 the list must hold 35 rows, and two more seconds of looper time must add
        // none.
        waitForRows(list, 35);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(35, list.getCount() - list.getHeaderViewsCount());
        // Row index 30 carries the 31st title, which comes from the second page.
        assertEquals("31. 广场舞第31课", title(list, 30));
        // Moving to the end again must not load another page: only one getlist request may have a
        // pg other than "0".
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        int pageRequests = 0;
        for (CatalogServer.Request r : server.requests) {
            // A getlist with no pg parameter would also count here, since null is not equal to
            // "0".
            pageRequests += "getlist".equals(r.type) && !"0".equals(r.params.get("pg")) ? 1 : 0;
        }
        assertEquals(1, pageRequests);
    }

    @Test
    public void aFailedListLoadTellsTheUser() throws Exception {
        // With getlist failing, the page load that follows the scroll must end in the load-failure
        // toast.
        server.fail("getlist");
        ListView list = homeList();
        list.setSelection(list.getCount() - 1);
        AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "加载失败".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void aFreshListIsAnsweredFromTheCacheWithoutARequest() throws Exception {
        // The stub's log is cleared, and a second activity must then fill its list without a
        // getlist for id 1. The first clause lets an empty log pass at once.
        server.reset();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForRows((ListView) again.findViewById(R.id.content_lv), 2);
        assertTrue(server.requests.isEmpty() || !requested("getlist", "id", "1"));
    }

    private GridView headerGrid() {
        return (GridView) activity.findViewById(R.id.content_gv);
    }

    @Test
    public void aFeaturedCollectionOpensItsVideos() throws Exception {
        GridView grid = headerGrid();
        // The featured grid has seven tiles: tile 0 opens one collection, and tile 6 opens the
        // list of all collections in the next test.
        assertEquals(7, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).performClick();
        // The opened page is the AlbumDetailFrg fragment, given Rid 55 and Pid 1 as arguments.
        waitForChildList(3);
        Fragment frg = activity.getSupportFragmentManager().findFragmentByTag("AlbumDetailFrg");
        assertEquals(55, frg.getArguments().getInt("Rid"));
        assertEquals(1, frg.getArguments().getInt("Pid"));
        assertEquals("1. 广场舞第1课", title(childList(), 0));
    }

    private void waitForChildList(final int rows) throws Exception {
        AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = childList();
                return list != null && list.getAdapter() != null && list.getCount() - list.getHeaderViewsCount() >= rows;
            }
        });
    }

    @Test
    public void allCollectionsOfAChannelOpenFromTheLastTile() throws Exception {
        GridView grid = headerGrid();
        grid.getAdapter().getView(6, null, grid).performClick();
        waitForChildList(3);
        // The all-collections page loads through a getcollist request for channel id 1.
        assertTrue(requested("getcollist", "id", "1"));
        // A collection opened from there covers the list, which is hidden beneath it.
        ((ViewGroup) row(childList(), 0)).getChildAt(1).performClick();
        AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getSupportFragmentManager().findFragmentByTag("AlbumDetailFrg") != null;
            }
        });
        // The all-collections fragment is hidden, not removed, while the collection shows.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("AllAlbumFrg").isHidden());
    }

    /**
     * Waits for two rows of the search page's list before handing back the search input.
     */
    private SearchBox openSearch() throws Exception {
        activity.findViewById(R.id.search_input_btn).performClick();
        waitForChildList(2);
        return new SearchBox();
    }

    private class SearchBox {
        /**
         * Takes the first shown AutoCompleteTextView under the child layout when a SearchBox is
         * created, so it must be built after the search page shows.
         */
        final AutoCompleteTextView input = shown(activity.findViewById(R.id.app_child_layout), AutoCompleteTextView.class).get(0);
    }

    @Test
    public void aHotKeySearchesForIt() throws Exception {
        SearchBox box = openSearch();
        ListView hotKeys = childList();
        // The first hot-key row shows a numbered label, while the input later receives the key
        // without its "1. " prefix.
        assertEquals("1. 广场舞", ((TextView) row(hotKeys, 0).findViewById(R.id.content_tv)).getText().toString());
        // The click must send a search with ss=hotkey and keyword set to the key, and copy the key
        // into the input.
        row(hotKeys, 0).findViewById(R.id.content_tv).performClick();
        AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return requested("search", "ss", "hotkey");
            }
        });
        assertEquals("广场舞", box.input.getText().toString());
        assertTrue(requested("search", "keyword", "广场舞"));
    }

    @Test
    public void typedSearchShowsTheMatchingVideosAndBackStepsOutToTheExitPrompt() throws Exception {
        SearchBox box = openSearch();
        box.input.setText("京剧");
        View go = null;
        // The last shown view with id iv_right_btn is kept, which is the one on the top page.
        for (View v : shown(activity.findViewById(R.id.app_child_layout), View.class)) {
            if (v.getId() == R.id.iv_right_btn) {
                go = v;
            }
        }
        go.performClick();
        AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = childList();
                // Waits for a search sent with ss=search_input and a first row whose title
                // contains the typed text.
                return requested("search", "ss", "search_input") && list != null && list.getCount() > 0
                        && title(list, 0).contains("京剧");
            }
        });
        // The typed search gives four result rows.
        assertEquals(4, childList().getCount() - childList().getHeaderViewsCount());
        // The first back step returns to the hot-key list.
        activity.onBackPressed();
        waitForChildList(2);
        assertEquals("1. 广场舞", ((TextView) row(childList(), 0).findViewById(R.id.content_tv)).getText().toString());
        // The second closes the search page, so no child list shows any more.
        activity.onBackPressed();
        AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return childList() == null;
            }
        });
        // A third back on the home screen must raise the exit-confirmation dialog.
        activity.onBackPressed();
        assertEquals("您确定要退出么？", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void aSignedReplyIsSentBackWithTheNextRequestWhileItsCacheIsFresh() throws Exception {
        final int[] loads = new int[1];
        // Two rounds of the same hot-key request, and the second starts only after the first has
        // loaded.
        for (int i = 1; i <= 2; i++) {
            // Each round passes false as the cache flag and null for the other two arguments.
            JsonRequests.createJsonRequest().executeWithCacheFlag(ApiRequests.getHotKeys(0, 30), null, false,
                    new Callbacks.LoadCallback<JSONObject>() {
                        public void onStart() {
                        }

                        public void onLoad(JSONObject data) {
                            loads[0]++;
                        }
                    }, null);
            // Copied into a final local so the anonymous Callable can read this round's target:
            // loads must reach 1, then 2.
            final int want = i;
            AppHost.idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return loads[0] == want;
                }
            });
        }
        // The stub's reply carries the signature hk1, which is stored in SpUtils under the
        // request's cache key.
        assertEquals("hk1", SpUtils.getString(ApiRequests.getHotKeys(0, 30).getKey()));
        // The second request must carry that signature back as its sig parameter.
        assertTrue(requested("gethotkey", "sig", "hk1"));
    }

    @Test
    public void shareFromARowQueuesThePingAndOpensTheChooser() throws Exception {
        // Tapping share on row 0 must start a chooser that wraps a send intent whose text ends
        // with ddvid=101.
        row(homeList(), 0).findViewById(R.id.share_btn).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("ddvid=101"));
        // It must also queue a logshare ping for id 101, the first ping the server receives.
        AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !server.pings.isEmpty() && "logshare".equals(server.pings.get(0)[0]) && "101".equals(server.pings.get(0)[1]);
            }
        });
    }
}
