/*
 * Robolectric tests of downloading. They cover queuing videos from home rows and collection pages,
 * the file transfer and its completion, deletion and re-queuing, tasks restored after a simulated
 * restart, the update APK download, and the download tab with its collection pages. setUp nulls
 * the static singletons of DownloadDbManager and DownloadManager, allows downloads on mobile data
 * and waits for two home rows. State is checked three ways: tasks through
 * DownloadManager.getInstance, rows of download_table read straight from the SQLite file, and the
 * text of views. Tests set AppState.MobileSettings.mIsCan3GDload to false to leave a newly queued
 * video unfinished, and back to true to let it complete.
 */
package com.melnodex.oldboy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.app.util.SpUtils;
import com.melnodex.oldboy.config.AppState;
import com.melnodex.oldboy.database.DownloadDbManager;
import com.melnodex.oldboy.download.DownloadManager;
import com.melnodex.oldboy.download.DownloadStatus;
import com.melnodex.oldboy.download.task.AppDownloadTask;
import com.melnodex.oldboy.message.EventBus;
import com.melnodex.oldboy.message.EventType;
import com.melnodex.oldboy.model.DownloadTask;
import com.melnodex.oldboy.resource.StoragePaths;
import com.melnodex.oldboy.ui.view.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.CatalogServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private CatalogServer server;
    private MainActivity activity;

    /** A new process: the download singletons start again from the database. */
    static void restartDownloads() throws Exception {
        for (String name : new String[]{"instance", "helper"}) {
            Field f = DownloadDbManager.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        Field f = DownloadManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        server = AppHost.server();
        restartDownloads();
        // Downloads are allowed on mobile data unless a test switches this off.
        AppState.MobileSettings.mIsCan3GDload = true;
        activity = AppHost.show(Robolectric.buildActivity(MainActivity.class).setup().get());
        CatalogTest.waitForRows(homeList(), 2);
    }

    private ListView homeList() {
        return (ListView) activity.findViewById(R.id.content_lv);
    }

    private Button downloadButton(int row) {
        return (Button) CatalogTest.row(homeList(), row).findViewById(R.id.download_btn);
    }

    /**
     * Opens the app's database file by its path, counts the download_table rows matching the where
     * clause, and closes the cursor and the database on each call. The clause is pasted into the
     * SQL as given.
     */
    private static int rows(String where) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("melnodex_oldboy.db").getPath(), null, 0);
        Cursor c = db.rawQuery("select * from download_table where " + where, null);
        int n = c.getCount();
        c.close();
        db.close();
        return n;
    }

    /**
     * Polls until the manager holds task id in the given status, then looks the task up again to
     * return it.
     */
    private static DownloadTask waitFor(final int id, final DownloadStatus status) throws Exception {
        AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                DownloadTask t = DownloadManager.getInstance().getTaskById(id);
                return t != null && t.status == status;
            }
        });
        return DownloadManager.getInstance().getTaskById(id);
    }

    @Test
    public void aRowsDownloadButtonQueuesTheVideoInTheChannelsDefaultCollectionAndBadgesTheTab() throws Exception {
        AppState.MobileSettings.mIsCan3GDload = false;
        // A main screen that was closed no longer follows the downloads.
        Field observers = EventBus.class.getDeclaredField("observers");
        observers.setAccessible(true);
        // The EventBus keeps a private map from event type to observer list; the list object read
        // here is checked again after the destroy.
        List<?> downloadObservers = ((Map<EventType, List<?>>) observers.get(EventBus.getInstance())).get(EventType.OBSERVER_DOWNLOAD);
        int before = downloadObservers.size();
        // A second activity is set up and destroyed, and the observer count must be back where it
        // was.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        assertEquals(before, downloadObservers.size());
        activity = AppHost.show(Robolectric.buildActivity(MainActivity.class).setup().get());
        CatalogTest.waitForRows(homeList(), 2);
        Button button = downloadButton(0);
        button.performClick();
        // The button text changes at once, and the manager holds a task for video 101 in group -1.
        assertEquals("已添加", button.getText().toString());
        assertTrue(DownloadManager.getInstance().hasTask(-1, 101));
        AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // download_table must have one row with col_rid 101 and one with col_rid -1.
                return rows("col_rid=101") == 1 && rows("col_rid=-1") == 1;
            }
        });
        // Child 3 of the tab panel is the download tab, whose dock badge must become visible and
        // read 1.
        final TextView badge = (TextView) ((LinearLayout) activity.findViewById(R.id.main_tab_panel)).getChildAt(3).findViewById(R.id.dock_tv);
        AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString());
            }
        });
    }

    @Test
    public void theQueueDownloadsTheFileAndMarksItComplete() throws Exception {
        downloadButton(0).performClick();
        DownloadTask task = waitFor(101, DownloadStatus.COMPELETED);
        File file = new File(DownloadManager.getLocalPath(task));
        // The finished file lies under DuoHappy/download/video as 101-204800.mp4 and holds 204800
        // bytes.
        assertTrue(file.getPath().endsWith("/DuoHappy/download/video/101-204800.mp4"));
        assertEquals(204800, file.length());
        // Deleted, then queued again from a new home screen, it downloads again.
        DownloadManager.getInstance().deleteTask(-1, 101);
        AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Deletion counts as done once the task is gone from the manager and its row from
                // the table.
                return DownloadManager.getInstance().getTaskById(101) == null && rows("col_rid=101") == 0;
            }
        });
        // The downloaded file is removed with it.
        assertFalse(file.exists());
        // A new activity is shown before the video is queued again.
        activity = AppHost.show(Robolectric.buildActivity(MainActivity.class).setup().get());
        CatalogTest.waitForRows(homeList(), 2);
        downloadButton(0).performClick();
        waitFor(101, DownloadStatus.COMPELETED);
        // The same path is written again, in full.
        assertEquals(204800, file.length());
    }

    @Test
    public void downloadsComeBackAfterARestartFinishedOrPaused() throws Exception {
        downloadButton(0).performClick();
        waitFor(101, DownloadStatus.COMPELETED);
        // Switched off before the second video is queued, so 102 stays unfinished while 101 is
        // done.
        AppState.MobileSettings.mIsCan3GDload = false;
        downloadButton(1).performClick();
        AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The wait needs a row for 102 and a row for 101 with the status value 6.
                return rows("col_rid=102") == 1 && rows("col_rid=101 and col_dload_status=6") == 1;
            }
        });
        // After the reset, group -1 must come back with both tasks, 101 completed and 102 paused.
        restartDownloads();
        AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return DownloadManager.getInstance().getGroup(-1) != null && DownloadManager.getInstance().getGroup(-1).size() == 2;
            }
        });
        assertEquals(DownloadStatus.COMPELETED, DownloadManager.getInstance().getTaskById(101).status);
        assertEquals(DownloadStatus.PAUSE, DownloadManager.getInstance().getTaskById(102).status);
    }

    @Test
    public void aCollectionsDownloadAllAsksThenQueuesEveryVideo() throws Exception {
        AppState.MobileSettings.mIsCan3GDload = false;
        // Featured tile 0 opens collection 55, whose page has a download-all button.
        GridView grid = (GridView) activity.findViewById(R.id.content_gv);
        grid.getAdapter().getView(0, null, grid).performClick();
        final View[] downloadAll = new View[1];
        // The button and the list are searched again on each poll, until the button exists and the
        // top list holds three entries.
        AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                for (View v : CatalogTest.shown(activity.findViewById(R.id.app_child_layout), View.class)) {
                    if (v.getId() == R.id.iv_right_btn) {
                        downloadAll[0] = v;
                    }
                }
                List<ListView> lists = CatalogTest.shown(activity.findViewById(R.id.app_child_layout), ListView.class);
                return downloadAll[0] != null && !lists.isEmpty() && lists.get(lists.size() - 1).getCount() >= 3;
            }
        });
        downloadAll[0].performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation text gives the count of three resources.
        assertEquals("确定要下载所有资源\n（下载3个资源）", shadowOf(dialog).getMessage().toString());
        // The negative button confirms here: after it, group 55 must hold all three tasks.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return DownloadManager.getInstance().getGroup(55) != null && DownloadManager.getInstance().getGroup(55).size() == 3;
            }
        });
        // Queued in the channel's collection too, the finished video is stored under both.
        AppState.MobileSettings.mIsCan3GDload = true;
        // Video 101 is queued from the home row while it is already in collection 55.
        downloadButton(0).performClick();
        waitFor(101, DownloadStatus.COMPELETED);
        AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Two rows for 101 with the status value 6: one with col_pid -1 and one with
                // col_pid 55.
                return rows("col_rid=101 and col_dload_status=6 and col_pid=-1") == 1
                        && rows("col_rid=101 and col_dload_status=6 and col_pid=55") == 1;
            }
        });
    }

    @Test
    public void anUpdateDownloadsTheApkAndOpensTheInstaller() throws Exception {
        // Half of it is already there from an earlier try, and the download goes on from there.
        new File(StoragePaths.getDir(StoragePaths.DIR_CACHE)).mkdirs();
        // 51200 zero bytes on disk, with a total of 102400 and a current of 51200 saved under the
        // file-name keys, make up the half-finished earlier try.
        Files.write(new File(StoragePaths.getDir(StoragePaths.DIR_CACHE), "oldboy_update.apk").toPath(), new byte[51200]);
        SpUtils.putLong("oldboy_update.apk:total", 102400);
        SpUtils.putLong("oldboy_update.apk:current", 51200);
        // The update is fetched from the stub's media URL.
        new AppDownloadTask(activity, "更新", "oldboy", server.baseUrl() + "/media/oldboy_update.apk").execute();
        AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        // The started activity must be the installer for an APK whose file now holds all 102400
        // bytes in the cache directory, and the saved total stays 102400.
        Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(102400, new File(installer.getData().getPath()).length());
        assertTrue(installer.getData().getPath().endsWith("/DuoHappy/cache/oldboy_update.apk"));
        assertEquals(102400, SpUtils.getLong("oldboy_update.apk:total", -1));
    }

    /** One finished and one waiting video in collection -1; the download tab's tile grid. */
    private GridView collectionTiles() throws Exception {
        downloadButton(0).performClick();
        waitFor(101, DownloadStatus.COMPELETED);
        AppState.MobileSettings.mIsCan3GDload = false;
        downloadButton(1).performClick();
        ((LinearLayout) activity.findViewById(R.id.main_tab_panel)).getChildAt(3).performClick();
        final ExpandableListView groups = (ExpandableListView) activity.findViewById(R.id.content_explv);
        AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return groups.getExpandableListAdapter() != null && groups.getExpandableListAdapter().getGroupCount() > 0;
            }
        });
        // The group header is built from the adapter, and group 0 must carry the channel title.
        View header = groups.getExpandableListAdapter().getGroupView(0, true, null, groups);
        assertEquals("广场舞", ((TextView) header.findViewById(R.id.item_title)).getText().toString());
        // Child 0 of group 0 holds the grid of collection tiles.
        return (GridView) groups.getExpandableListAdapter().getChildView(0, 0, true, null, groups)
                .findViewById(R.id.category_exp_item_gv);
    }

    @Test
    public void theDownloadTabShowsEachCollectionsProgress() throws Exception {
        GridView tiles = collectionTiles();
        View tile = tiles.getAdapter().getView(0, null, tiles);
        // 1/2: one of the two queued videos has finished.
        assertEquals("已完成 1/2", ((TextView) tile.findViewById(R.id.item_tracks)).getText().toString());
    }

    /** The text that the first tile on screen shows. */
    private static String firstTileText(ExpandableListView groups) {
        // Reads the first child that the on-screen grid has laid out, so the result is null until
        // the grid is attached and has children.
        GridView tiles = (GridView) groups.findViewById(R.id.category_exp_item_gv);
        if (tiles == null || tiles.getChildCount() == 0) {
            return null;
        }
        return ((TextView) tiles.getChildAt(0).findViewById(R.id.item_tracks)).getText().toString();
    }

    @Test
    public void theDownloadTabShowsANewCountWhenShownAgain() throws Exception {
        LinearLayout tabs = (LinearLayout) activity.findViewById(R.id.main_tab_panel);
        downloadButton(0).performClick();
        waitFor(101, DownloadStatus.COMPELETED);
        tabs.getChildAt(3).performClick();
        final ExpandableListView groups = (ExpandableListView) activity.findViewById(R.id.content_explv);
        AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The tab must show 1/1 once the first download has finished.
                return "已完成 1/1".equals(firstTileText(groups));
            }
        });
        // A download finishes while another tab is shown.
        tabs.getChildAt(0).performClick();
        // Row 2 queues video 103, in the same collection.
        downloadButton(2).performClick();
        waitFor(103, DownloadStatus.COMPELETED);
        // Shown again, the tab must update to 2/2.
        tabs.getChildAt(3).performClick();
        AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "已完成 2/2".equals(firstTileText(groups));
            }
        });
    }

    /**
     * Builds list position 1 afresh from the adapter; with two entries it is the second one, video
     * 102 in these tests.
     */
    private static String rowStatus(ListView list) {
        return ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.download_status_text)).getText().toString();
    }

    /** A tap on the second row once the page's double-tap guard has passed. */
    private static void tapRow(ListView list) throws InterruptedException {
        // Real time, not looper time, passes between taps.
        Thread.sleep(210);
        list.performItemClick(null, 1, 0);
    }

    private static void waitDownloading(final ListView list) throws Exception {
        AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "正在下载".equals(rowStatus(list));
            }
        });
    }

    /**
     * Counts every recorded request for the video file, so a new transfer shows as a higher count.
     */
    private int mediaRequests() {
        int n = 0;
        for (CatalogServer.Request r : server.requests) {
            n += r.path.equals("/media/dance.mp4") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void aCollectionsPagePausesAndResumesItsDownloadsAndDeletesThemAll() throws Exception {
        GridView tiles = collectionTiles();
        // Tile 0 opens the collection's page, whose list must hold both downloads.
        tiles.performItemClick(tiles.getAdapter().getView(0, null, tiles), 0, 0);
        AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) activity.findViewById(R.id.download_lv);
                return list != null && list.getCount() == 2;
            }
        });
        final ListView list = (ListView) activity.findViewById(R.id.download_lv);
        // The first tap pauses 102, which was waiting.
        list.performItemClick(null, 1, 0);
        assertEquals(DownloadStatus.PAUSE, DownloadManager.getInstance().getTaskById(102).status);
        assertEquals("暂停下载", rowStatus(list));
        // From now on the stub serves the video slowly, so a transfer is still running when the
        // next taps land.
        server.slow("/media/dance.mp4");
        // With mobile downloads allowed, the next tap resumes 102 and the row must show the
        // downloading text.
        AppState.MobileSettings.mIsCan3GDload = true;
        tapRow(list);
        waitDownloading(list);
        // Paused and at once resumed while the transfer waits for data: a new transfer goes on.
        final int requests = mediaRequests();
        // Two taps, pause and then resume, must reach the server as a new request for the video.
        tapRow(list);
        tapRow(list);
        AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return mediaRequests() > requests;
            }
        });
        waitDownloading(list);
        // Paused once more, the row must keep the paused text for a second of real time while the
        // looper runs in 50 ms steps. A late update from the stopped transfer would fail the
        // assert.
        tapRow(list);
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            assertEquals("暂停下载", rowStatus(list));
        }
        // A last tap resumes 102 until it completes and its row is stored with the status value 6.
        tapRow(list);
        waitFor(102, DownloadStatus.COMPELETED);
        AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows("col_rid=102 and col_dload_status=6") == 1;
            }
        });
        // Delete-all is confirmed with the negative button, as in the download-all dialog.
        activity.findViewById(R.id.download_delete_all_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The page must then show its empty-collection text somewhere in the shown views.
                for (TextView t : CatalogTest.shown(activity.findViewById(R.id.app_child_layout), TextView.class)) {
                    if ("这个专辑是空的".equals(t.getText().toString())) {
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
