/*
 * Plays catalog videos end to end under Robolectric: rows are tapped on MainActivity, and the
 * started intent is replayed into VideoPlayActivity. The tests then check where the player takes
 * its media from. setUp restarts downloads, marks the network as Wi-Fi, passes 60000 to
 * AppHost.decodeMediaAs, waits for two home rows and registers sourceSpy on the EventBus; tearDown
 * unregisters it. sourceSpy appends each source URI it hears about to sources in arrival order, so
 * tests read sources.get(0) as the first source reported. play opens the player screen, and
 * playing waits until the video fragment plays, driving the fake surface's creation callbacks.
 */
package com.melnodex.oldboy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import com.melnodex.oldboy.ad.PlayerFactory;
import com.melnodex.oldboy.cache2.MvCacheManager;
import com.melnodex.oldboy.config.AppState;
import com.melnodex.oldboy.download.DownloadManager;
import com.melnodex.oldboy.download.DownloadStatus;
import com.melnodex.oldboy.listener.MediaListenerAdapter;
import com.melnodex.oldboy.message.EventBus;
import com.melnodex.oldboy.message.EventType;
import com.melnodex.oldboy.resource.StoragePaths;
import com.melnodex.oldboy.thirdparty.youku.DuoYoukuPlayer;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.oldboy.ui.view.VideoPlayActivity;
import com.melnodex.oldboy.ui.view.frg.DuoMvFrg;
import com.melnodex.oldboy.ui.widget.video.VideoPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.CatalogServer;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private CatalogServer server;
    private MainActivity main;
    private final List<Uri> sources = new ArrayList<Uri>();
    /**
     * Changed, set and removed notifications all append their URI the same way, so the list mixes
     * the three kinds in the order they arrive.
     */
    private final MediaListenerAdapter sourceSpy = new MediaListenerAdapter() {
        @Override
        public void onSourceChanged(Uri uri) {
            sources.add(uri);
        }

        @Override
        public void onSourceSet(Uri uri, boolean complete) {
            sources.add(uri);
        }

        @Override
        public void onSourceRemoved(Uri uri) {
            sources.add(uri);
        }
    };

    /**
     * A negative type clears the active network, making the device look offline. Any other value
     * installs a connected NetworkInfo of that type, e.g. ConnectivityManager.TYPE_WIFI in setUp.
     */
    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Before
    public void setUp() throws Exception {
        server = AppHost.server();
        DownloadTest.restartDownloads();
        network(ConnectivityManager.TYPE_WIFI);
        AppHost.decodeMediaAs(60000);
        main = AppHost.show(Robolectric.buildActivity(MainActivity.class).setup().get());
        CatalogTest.waitForRows(homeList(), 2);
        EventBus.getInstance().register(EventType.OBSERVER_MVCACHE, sourceSpy);
    }

    @After
    public void tearDown() {
        // Unregistering stops this instance's sourceSpy from receiving events raised after the
        // test has ended.
        EventBus.getInstance().unregister(EventType.OBSERVER_MVCACHE, sourceSpy);
    }

    private ListView homeList() {
        return (ListView) main.findViewById(R.id.content_lv);
    }

    /** Taps a row and opens the player screen it asks for. */
    private VideoPlayActivity play(int row) {
        CatalogTest.row(homeList(), row).performClick();
        // The tapped row must start VideoPlayActivity. That exact intent is then used to build the
        // player screen, so it receives the same extras.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), started.getComponent().getClassName());
        return AppHost.show(Robolectric.buildActivity(VideoPlayActivity.class, started).setup().get());
    }

    /** The display creates the video surface once the player adds it. */
    private static DuoMvFrg playing(final VideoPlayActivity activity) throws Exception {
        final DuoMvFrg frg = (DuoMvFrg) activity.getSupportFragmentManager().findFragmentByTag(DuoMvFrg.Tag);
        // Robolectric's SurfaceView does not create a surface by itself. While the video container
        // has a child and playback has not begun, each poll calls surfaceCreated on every
        // registered callback, possibly more than once, until the fragment reports playing.
        AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                ViewGroup container = (ViewGroup) activity.findViewById(R.id.mv_video_view);
                if (container.getChildCount() > 0 && !frg.isPlaying()) {
                    SurfaceView surface = (SurfaceView) container.getChildAt(0);
                    for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
                        cb.surfaceCreated(surface.getHolder());
                    }
                }
                return frg.isPlaying();
            }
        });
        return frg;
    }

    @Test
    public void aRowTapHandsTheQueueToThePlayerScreen() {
        // Row 1 must leave the shared activity player at queue index 1, playing resourceId 102.
        // This is checked before any player screen is built.
        CatalogTest.row(homeList(), 1).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, PlayerFactory.getActivityPlayer().getQueueItem().getCurrentIndex());
        assertEquals(102, PlayerFactory.getActivityPlayer().getPlayingItem().resourceId);
    }

    @Test
    public void withDontKeepActivitiesOnPlaybackOnlyExplains() {
        // With the global always-finish-activities setting on, the tap must start nothing and
        // instead show a dialog whose message contains the expected phrase.
        Settings.Global.putInt(main.getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 1);
        CatalogTest.row(homeList(), 1).performClick();
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("不保留活动"));
    }

    @Test
    public void anOwnVideoStreamsThroughTheCachingProxyAndReplaysFromTheCache() throws Exception {
        playing(play(1));
        // The first reported source must be a loopback URL. Reading it fully over HTTP must give
        // 204800 bytes (200 KiB). read returns -1 at end of stream, which ends the loop.
        final Uri proxy = sources.get(0);
        assertEquals("127.0.0.1", proxy.getHost());
        HttpURLConnection conn = (HttpURLConnection) new URL(proxy.toString()).openConnection();
        InputStream in = conn.getInputStream();
        long n = 0;
        byte[] buf = new byte[8192];
        for (int r; (r = in.read(buf)) > 0; ) {
            n += r;
        }
        in.close();
        assertEquals(204800, n);
        // What the proxy served is expected in the play cache as 102-0.mp4, and the test polls
        // until that file holds all 204800 bytes.
        final File cached = new File(StoragePaths.getDir(StoragePaths.DIR_PLAYCACHE), "102-0.mp4");
        AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return cached.length() == 204800;
            }
        });
        // The test goes offline and clears sources before replaying row 1, so the first source
        // recorded for this replay must be the cached file's file URI.
        network(-1);
        sources.clear();
        playing(play(1));
        assertEquals(Uri.fromFile(cached), sources.get(0));
    }

    @Test
    public void openingThePlayerDropsPlayCacheFilesOlderThanAWeek() throws Exception {
        // Resets MvCacheManager's private static autoClearStarted to false through reflection, so
        // a value left by an earlier test does not carry into this one.
        Field started = MvCacheManager.class.getDeclaredField("autoClearStarted");
        started.setAccessible(true);
        started.set(null, false);
        File dir = new File(StoragePaths.getDir(StoragePaths.DIR_PLAYCACHE));
        dir.mkdirs();
        final File old = new File(dir, "old.mp4");
        File recent = new File(dir, "recent.mp4");
        old.createNewFile();
        recent.createNewFile();
        // old is backdated 8 days (691,200,000 ms) and recent 1 day (86,400,000 ms). This puts
        // them on either side of the week named in the test.
        old.setLastModified(System.currentTimeMillis() - 8 * 24 * 3600 * 1000L);
        recent.setLastModified(System.currentTimeMillis() - 24 * 3600 * 1000L);
        // Opening the player for row 0 is expected to remove old in the background. The test polls
        // for that, then checks that recent is still there.
        play(0);
        AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !old.exists();
            }
        });
        assertTrue(recent.exists());
    }

    @Test
    public void offlineWithoutACopyTheNextVideoIsTried() throws Exception {
        // With no network, the poll ends only once the queue index for the row 2 playback has
        // moved past 2.
        network(-1);
        play(2);
        AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return PlayerFactory.getActivityPlayer().getQueueItem().getCurrentIndex() > 2;
            }
        });
    }

    @Test
    public void aFinishedDownloadPlaysFromItsFile() throws Exception {
        // Sets AppState.MobileSettings.mIsCan3GDload to true before tapping row 0's download
        // button, then waits until download 101 reports complete.
        AppState.MobileSettings.mIsCan3GDload = true;
        CatalogTest.row(homeList(), 0).findViewById(R.id.download_btn).performClick();
        AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return DownloadManager.getInstance().isCompleted(101);
            }
        });
        playing(play(0));
        // The first source must be a file URI whose path ends in /download/video/101-204800.mp4.
        assertEquals("file", sources.get(0).getScheme());
        assertTrue(sources.get(0).getPath().endsWith("/download/video/101-204800.mp4"));
    }

    /** Opens a Youku video of the health channel (row 4 of its list) in the player screen. */
    private VideoPlayActivity playYouku() throws Exception {
        // Keeps the last shown ListView under the pager that has more than one row and whose first
        // title contains the channel phrase. It then waits for 6 rows and taps row 4.
        ListView health = null;
        for (ListView list : CatalogTest.shown(main.findViewById(R.id.main_pager), ListView.class)) {
            if (list.getCount() > 1 && CatalogTest.title(list, 0).contains("养生操")) {
                health = list;
            }
        }
        CatalogTest.waitForRows(health, 6);
        CatalogTest.row(health, 4).performClick();
        return AppHost.show(Robolectric.buildActivity(VideoPlayActivity.class, shadowOf(main).getNextStartedActivity()).setup().get());
    }

    private static DuoYoukuPlayer youkuPlayer(VideoPlayActivity activity) {
        // Returns the first DuoYoukuPlayer among the shown views under the screen's decor view.
        return CatalogTest.shown(activity.getWindow().getDecorView(), DuoYoukuPlayer.class).get(0);
    }

    @Test
    public void aYoukuVideoPlaysThroughTheYoukuPlayer() throws Exception {
        final DuoYoukuPlayer player = youkuPlayer(playYouku());
        AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return player.isPlaying();
            }
        });
    }

    @Test
    public void withoutTheYoukuServiceTheVideoShowsTheErrorPage() throws Exception {
        // The youku.stub.baseUrl system property is removed before the video opens. The poll ends
        // once the retry button exists and is shown.
        System.clearProperty("youku.stub.baseUrl");
        final VideoPlayActivity activity = playYouku();
        AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                View retry = activity.findViewById(R.id.btn_retryplay);
                return retry != null && retry.isShown();
            }
        });
    }

    @Test
    public void overlayControlsMoveTheQueueAndShowProgress() throws Exception {
        VideoPlayActivity activity = play(1);
        playing(activity);
        VideoPlugin plugin = null;
        // Takes the VideoPlugin stored as the tag of a shown view, keeping the last match if there
        // are several.
        for (View v : CatalogTest.shown(activity.getWindow().getDecorView(), View.class)) {
            if (v.getTag() instanceof VideoPlugin) {
                plugin = (VideoPlugin) v.getTag();
            }
        }
        // setUp passed 60000 to decodeMediaAs; 15000 is a quarter of that, and the progress bar
        // must read 250. The next button then moves the queue index from 1 to 2.
        plugin.updateProgress(15000);
        assertEquals(250, ((SeekBar) activity.findViewById(R.id.mv_progress)).getProgress());
        activity.findViewById(R.id.btn_next).performClick();
        assertEquals(2, PlayerFactory.getActivityPlayer().getQueueItem().getCurrentIndex());
    }

    @Test
    public void shareFromTheEndPageOpensTheChooserAndLogsIt() throws Exception {
        VideoPlayActivity activity = play(1);
        playing(activity);
        // Clicking btn_weixin must start a chooser whose wrapped send intent has text ending in
        // ddvid=102, the resourceId row 1 plays.
        activity.findViewById(R.id.btn_weixin).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("ddvid=102"));
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            // Using |= keeps logged true once any MobclickAgent entry equals the share event
            // message exactly.
            logged |= item.msg.equals("event event_share: WX_END");
        }
        assertTrue(logged);
    }
}
