/*
 * Robolectric tests of the app's background behaviour. They cover the player service, headset
 * media-button and plug broadcasts, phone calls, the playback notification, the sleep timer,
 * quitting from the menu, and the user log kept offline. Each test starts from setUp, which resets
 * the service's static connection state, sets the decoded media length and waits for two home
 * rows. The small helpers connected, playInBackground, waitPaused and exited each poll one
 * condition through AppHost.idleUntil. Tests that need playback call playInBackground first, so
 * the player is running before they send a broadcast or press a button.
 */
package com.melnodex.oldboy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Environment;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.app.file.FileUtils;
import com.melnodex.app.util.SpUtils;
import com.melnodex.oldboy.ad.PlayerFactory;
import com.melnodex.oldboy.b.stats.LogType;
import com.melnodex.oldboy.b.stats.UserLogReporter;
import com.melnodex.oldboy.model.DownloadTask;
import com.melnodex.oldboy.player.NetMediaPlayer;
import com.melnodex.oldboy.player.manager.PlayerManager;
import com.melnodex.oldboy.service.DuoService;
import com.melnodex.oldboy.ui.controller.SleepTimer;
import com.melnodex.oldboy.ui.format.NotificationHelper;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.common.strings.StringResources;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.CatalogServer;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    /**
     * Stub catalog server from AppHost; tests make its endpoints fail and read the pings it
     * recorded.
     */
    private CatalogServer server;
    private MainActivity main;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AppHost.server();
        app = RuntimeEnvironment.getApplication();
        // DuoService keeps its connection state in a static field, so a value left by an earlier
        // test would carry over into this one.
        Field state = DuoService.class.getDeclaredField("connectionState");
        state.setAccessible(true);
        // The enum type is read from the field itself, and the constant NO_CONNECT is looked up by
        // name on it.
        state.set(null, Enum.valueOf((Class<Enum>) state.getType(), "NO_CONNECT"));
        // Set before the activity is built, so the first playback already sees it.
        AppHost.decodeMediaAs(60000);
        main = AppHost.show(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Setup is complete only once the home list holds at least two rows past its header views.
        CatalogTest.waitForRows((ListView) main.findViewById(R.id.content_lv), 2);
    }

    /**
     * Waits until the static DuoService.isConnected reports true; tests call it before they depend
     * on the service.
     */
    private void connected() throws Exception {
        AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return DuoService.isConnected();
            }
        });
    }

    /** Gives the service's player the home list, from row 0, and waits until it plays. */
    private void playInBackground() throws Exception {
        connected();
        ListView list = (ListView) main.findViewById(R.id.content_lv);
        // The ListView's adapter is a HeaderViewListAdapter wrapping a BaseListAdapter, so the row
        // data comes from the wrapped adapter.
        List<DownloadTask> items = ((com.melnodex.oldboy.ui.adapter.BaseListAdapter<DownloadTask>)
                ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getItems();
        // The whole home list is the queue, and its first item is started at index 0.
        PlayerFactory.getPlaylistPlayer().playList(items.get(0), items, 0);
        AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return PlayerManager.getInstance().isPlaying();
            }
        });
    }

    /**
     * Waits for the opposite of playInBackground's condition, for tests that expect a pause.
     */
    private void waitPaused() throws Exception {
        AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !PlayerManager.getInstance().isPlaying();
            }
        });
    }

    @Test
    public void theMainScreenStartsAndConnectsThePlayerService() throws Exception {
        // Setting up MainActivity is expected to have started DuoService, so the next service the
        // application shadow recorded names that class.
        assertEquals(DuoService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        connected();
        playInBackground();
        com.melnodex.oldboy.ad.Player player = PlayerFactory.getPlaylistPlayer();
        // The expected title is the first row the stub serves for the home list.
        assertEquals("广场舞第1课", player.getTitle());
        // After destroy the queue can still drop its current episode.
        player.destroy();
        player.removeEpisode(player.getCurrentId());
        assertNull(player.getCurrentItem());
    }

    /**
     * Builds a media-button broadcast carrying a headset-hook KeyEvent whose down time and event
     * time are both time, with repeat count 0.
     */
    private Intent mediaKey(int action, long time) {
        return new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(time, time, action, KeyEvent.KEYCODE_HEADSETHOOK, 0));
    }

    /**
     * One full key press: the down event, with the looper idled so it is handled, then the up
     * event 100 ms later. It then waits until the latest toast reads exactly toast, so a toast
     * with another text does not end the wait.
     */
    private void click(long t, final String toast) throws Exception {
        app.sendOrderedBroadcast(mediaKey(KeyEvent.ACTION_DOWN, t), null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        app.sendOrderedBroadcast(mediaKey(KeyEvent.ACTION_UP, t + 100), null);
        AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return toast.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void aHeadsetKeyClickNeedsTheCardAndSaysWhenNothingPlaysAndKeepsTheKey() throws Exception {
        connected();
        // A one-element array lets the anonymous receiver set a flag that the test reads
        // afterwards.
        final boolean[] passedOn = new boolean[1];
        BroadcastReceiver lower = new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) {
                passedOn[0] = true;
            }
        };
        // This receiver sees the ordered broadcast only if it reaches this app-registered receiver
        // for the same action.
        app.registerReceiver(lower, new IntentFilter(Intent.ACTION_MEDIA_BUTTON));
        long t = SystemClock.uptimeMillis();
        // No external storage is mounted yet, so the click is expected to raise the no-SD-card
        // tip.
        click(t, StringResources.Tips.TIP_NO_SDCARD_PLAY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Mounting storage and giving its path StatFs stats lets the next click pass the card
        // check. Nothing is queued, so that click is expected to give the nothing-playing tip.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
        click(t + 1000, StringResources.Tips.TIP_PLAYING_NONE);
        // Both clicks were kept by the app: the receiver registered here never saw them.
        assertFalse(passedOn[0]);
        // With the headphone-control setting off, a down event alone is expected to reach the
        // lower receiver.
        SpUtils.putBoolean("sp_headphone_control", false);
        app.sendOrderedBroadcast(mediaKey(KeyEvent.ACTION_DOWN, t + 2000), null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(passedOn[0]);
    }

    @Test
    public void unpluggingTheHeadsetPausesUnlessSwitchedOff() throws Exception {
        Robolectric.buildService(DuoService.class).create();
        playInBackground();
        // With the pause setting off, a plug broadcast with state 0 leaves playback running.
        SpUtils.putBoolean("sp_headphone_pause", false);
        app.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(PlayerManager.getInstance().isPlaying());
        // Switched back on, the same broadcast must pause the player.
        SpUtils.putBoolean("sp_headphone_pause", true);
        app.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 0));
        waitPaused();
    }

    @Test
    public void aCallPausesThePlayerUntilItEnds() throws Exception {
        Robolectric.buildService(DuoService.class).create();
        playInBackground();
        // The player that PlayerManager holds in a private field is read by reflection.
        Field player = PlayerManager.class.getDeclaredField("player");
        player.setAccessible(true);
        ((NetMediaPlayer) player.get(PlayerManager.getInstance())).onBufferingUpdate(null, 100);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call must pause playback.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "1");
        waitPaused();
        // Taking the call must keep it paused.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "1");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(PlayerManager.getInstance().isPlaying());
        // Returning to the idle state must start playback again.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, "1");
        AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return PlayerManager.getInstance().isPlaying();
            }
        });
    }

    @Test
    public void thePlaybackNotificationShowsTheTitleAndItsButtonPauses() throws Exception {
        playInBackground();
        // The shadow NotificationManager returns what was posted under id 67329, the id this test
        // expects the helper to use.
        NotificationHelper.showNotification("t");
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(67329);
        // The RemoteViews are inflated into a throwaway FrameLayout so their views can be found
        // and clicked.
        View view = n.contentView.apply(app, new FrameLayout(app));
        assertEquals("t", ((TextView) view.findViewById(R.id.notify_artist)).getText().toString());
        // Clicking the play/pause view in the inflated layout must pause the player.
        view.findViewById(R.id.paly_pause_music).performClick();
        waitPaused();
    }

    /**
     * Waits until MainActivity reports that it is finishing, the sign the tests use for the app
     * quitting.
     */
    private void exited() throws Exception {
        AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return main.isFinishing();
            }
        });
    }

    @Test
    public void theSleepTimerQuitsTheAppWhenItRunsOut() throws Exception {
        connected();
        // startSleep(1) with the looper then advanced 61 seconds; the app is expected to have quit
        // by then.
        SleepTimer.getSecondaryInstance().startSleep(1);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        exited();
    }

    @Test
    public void quitFromTheMenuSavesTheLogAndCloses() throws Exception {
        connected();
        // A share log for id 7 is pending while the server fails logshare, so it cannot be sent.
        // After quitting, the user_log file must exist.
        UserLogReporter.addShareLog(7);
        server.fail("logshare");
        main.findViewById(R.id.btn_quit_app).performClick();
        exited();
        assertTrue(FileUtils.loadString("user_log") != null);
    }

    @Test
    public void userLogWaitsOfflineAndIsSentWhenBackOnline() throws Exception {
        // With the network set to -1, the added id is saved to the user_log file.
        PlaybackTest.network(-1);
        UserLogReporter.addShareLog(5);
        UserLogReporter.save();
        JSONObject saved = new JSONObject(FileUtils.loadString("user_log"));
        // The saved file is JSON holding the ids as strings in the array logshare.ids.
        assertEquals("5", saved.getJSONObject("logshare").getJSONArray("ids").getString(0));
        PlaybackTest.network(android.net.ConnectivityManager.TYPE_WIFI);
        // Back on Wi-Fi, restore reloads the saved log, and the wait passes once the server
        // records a logshare ping whose id list contains 5.
        UserLogReporter.restore();
        AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                for (String[] ping : server.pings) {
                    // Padding both ends with commas matches 5 only as a whole id, so a list such
                    // as "15,51" does not count.
                    if ("logshare".equals(ping[0]) && ("," + ping[1] + ",").contains(",5,")) {
                        return true;
                    }
                }
                return false;
            }
        });
        // Ids added in quick succession, each starting its own send, go out once each.
        server.pings.clear();
        for (int id = 11; id <= 15; id++) {
            UserLogReporter.addShareLog(id);
        }
        AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The wait ends when LogType.SHARE has no JSON left to send.
                return LogType.SHARE.toJson() == null;
            }
        });
        // Half a second of real time lets any duplicate send reach the server before the pings are
        // read.
        Thread.sleep(500);
        StringBuilder sent = new StringBuilder();
        for (String[] ping : server.pings) {
            sent.append(ping[1]).append(',');
        }
        // The concatenated id lists must name each id exactly once, in order; a repeated send of
        // 11 would give "11,11,12,13,14,15,".
        assertEquals("11,12,13,14,15,", sent.toString());
    }
}
