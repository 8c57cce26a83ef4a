/*
 * Checks app-wide helpers under Robolectric: night-mode storage and notification, saving and
 * restoring the last playlist, the no-market toast, recursive file deletion, named value loading,
 * click throttling, network state and JSON getters. Before each test, setUp gives App2 the main
 * looper's thread id and a handler on that looper, so helpers that post to the main thread have
 * one.
 */
package com.melnodex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.melnodex.app.file.FileUtils;
import com.melnodex.app.util.AppUtils;
import com.melnodex.app.util.ClickGuard;
import com.melnodex.app.util.SpUtils;
import com.melnodex.base.util.JsonUtil;
import com.melnodex.oldboy.model.DownloadTask;
import com.melnodex.oldboy.model.PlayList;
import com.melnodex.oldboy.playlist.NightModeListener;
import com.melnodex.oldboy.playlist.NightModeManager;
import com.melnodex.oldboy.playlist.PlaylistHistory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoreRulesTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        App2.init(app, new AppCallback() {
            public long getMainThreadId() {
                return Looper.getMainLooper().getThread().getId();
            }

            public Handler getMainHandler() {
                return new Handler(Looper.getMainLooper());
            }
        });
    }

    @Test
    public void nightModeIsStoredAndTheListenerIsTold() {
        // A one-slot array lets the anonymous listener record the flag it receives.
        final boolean[] told = new boolean[1];
        NightModeManager.getInstance().setListener(new NightModeListener() {
            public void onNightModeChanged(boolean isNight) {
                told[0] = isNight;
            }
        });
        NightModeManager.getInstance().setNightMode(true);
        assertTrue(SpUtils.getBoolean("sp_night_model", false));
        assertTrue(told[0]);
    }

    @Test
    public void theLastPlayedListComesBackAtItsIndex() throws Exception {
        List<DownloadTask> items = new ArrayList<DownloadTask>();
        // Builds three items with resource ids 7, 8 and 9, and saves them with the third as
        // current.
        for (int id = 7; id <= 9; id++) {
            DownloadTask item = new DownloadTask();
            item.resourceId = id;
            items.add(item);
        }
        PlaylistHistory.Ins.savePlaylist(new PlayList(items.get(2), items, 2));
        long end = System.currentTimeMillis() + 10000;
        // Restores every 50 ms until a three-item list comes back or 10 seconds pass, because the
        // saved list may not be readable right after savePlaylist returns.
        do {
            Thread.sleep(50);
            PlaylistHistory.Ins.restore();
        } while ((PlaylistHistory.Ins.getPlaylist() == null || PlaylistHistory.Ins.getPlaylist().size() != 3)
                && System.currentTimeMillis() < end);
        PlayList back = PlaylistHistory.Ins.getPlaylist();
        // Index 2 survives, the middle item keeps id 8, and the current item is the one with id 9.
        assertEquals(2, back.getCurrentIndex());
        assertEquals(8, back.get(1).resourceId);
        assertEquals(9, back.getCurrent().resourceId);
    }

    @Test
    public void rateTheAppWithoutAMarketSaysSo() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        // With activity checking on, startActivity fails for intents that no registered activity
        // handles, so no market app is found.
        shadowOf(app).checkActivities(true);
        AppUtils.openMarket(act);
        // Idling the main looper runs any posted work before the toast text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未找到相关手机应用市场", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteRemovesAFolderWithEverythingInIt() throws Exception {
        File dir = new File(app.getCacheDir(), "tree");
        new File(dir, "a/b").mkdirs();
        new File(dir, "a/b/c.dat").createNewFile();
        new File(dir, "d").createNewFile();
        // A folder two levels deep, with files on both levels, must go entirely; a null path is
        // refused with false.
        assertTrue(FileUtils.delete(dir.getPath()));
        assertFalse(dir.exists());
        assertFalse(FileUtils.delete(null));
    }

    @Test
    public void anAbsentNamedValueIsNull() {
        assertNull(FileUtils.loadString("absent"));
    }

    @Test
    public void clickThrottleRefusesASecondClickInsideItsInterval() {
        // The 10-second interval puts the second call on "btn" inside it however fast the test
        // runs, while "other" has its own timestamp.
        assertTrue(com.melnodex.ui.util.ClickGuard.canClick("btn", 10000));
        assertFalse(com.melnodex.ui.util.ClickGuard.canClick("btn", 10000));
        assertTrue(com.melnodex.ui.util.ClickGuard.canClick("other", 10000));
    }

    @Test
    public void networkStateFollowsTheActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's default active network is mobile, so both checks hold before any change.
        assertTrue(ClickGuard.isNetworkAvailable());
        assertTrue(ClickGuard.isMobileNetwork());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertFalse(ClickGuard.isMobileNetwork());
        // A Wi-Fi network makes the access point "WIFI"; with no active network it reads "None"
        // and nothing is available.
        assertEquals("WIFI", ClickGuard.getAccessPoint());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(ClickGuard.isNetworkAvailable());
        assertEquals("None", ClickGuard.getAccessPoint());
    }

    @Test
    public void jsonGettersGiveTheDefaultForMissingOrNullValues() throws Exception {
        JSONObject json = new JSONObject("{\"a\":null,\"n\":\"5\"}");
        // An explicit JSON null and a null object both give the default, the string "5" reads as
        // the int 5, and a missing array comes back null.
        assertEquals("d", JsonUtil.getString(json, "a", "d"));
        assertEquals("d", JsonUtil.getString(null, "a", "d"));
        assertEquals(5, JsonUtil.getInt(json, "n", 0));
        assertNull(JsonUtil.getJSONArray(json, "missing"));
    }
}
