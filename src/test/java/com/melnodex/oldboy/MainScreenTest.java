/*
 * Drives MainActivity under Robolectric against the stub catalog server and checks what its tabs,
 * drawer buttons and back key lead to. setUp takes the server from AppHost, builds and shows a
 * fresh activity, and waits until the home list has a loaded row. As a result, each test starts
 * from catalog content. Drawer actions go through openDrawerAndClick, which opens the side drawer
 * and waits for it before clicking the target button. Asynchronous results are awaited with
 * AppHost.idleUntil polling a condition. Dialogs, toasts, started intents and logs are read back
 * through Robolectric shadows.
 */
package com.melnodex.oldboy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.base.func.Consumer;
import com.melnodex.oldboy.kuaixiu.MusicAlbumActivity;
import com.melnodex.oldboy.resource.StoragePaths;
import com.melnodex.oldboy.ui.format.FragmentNavigator;
import com.melnodex.oldboy.ui.view.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.concurrent.Callable;

import stubserver.CatalogServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private CatalogServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = AppHost.server();
        activity = AppHost.show(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Waits for the catalog list under content_lv to show at least one row, so that later row
        // or drawer taps do not race the first catalog fetch.
        CatalogTest.waitForRows((ListView) activity.findViewById(R.id.content_lv), 1);
    }

    /**
     * Returns the most recently shown dialog, cast to AlertDialog. Tests call this right after the
     * action that shows a confirmation, so the latest dialog is that confirmation.
     */
    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks the settings button, polls until the left drawer reports open, then clicks the given
     * view. Passing btn_to_setting itself clicks that button a second time.
     */
    private void openDrawerAndClick(int id) throws Exception {
        activity.findViewById(R.id.btn_to_setting).performClick();
        AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.LEFT);
            }
        });
        activity.findViewById(id).performClick();
    }

    @Test
    public void channelTabsSwitchPagesAndColourTheSelectedTab() {
        LinearLayout tabs = (LinearLayout) activity.findViewById(R.id.main_tab_panel);
        assertEquals(4, tabs.getChildCount());
        // Clicking the third tab (index 2) must move the pager to page 2. It must also give that
        // tab's label the ARGB colour 0xfff56d01, compared as an int with getCurrentTextColor.
        tabs.getChildAt(2).performClick();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.main_pager)).getCurrentItem());
        assertEquals(0xfff56d01, ((TextView) tabs.getChildAt(2).findViewById(R.id.textview)).getCurrentTextColor());
    }

    @Test
    public void drawerOpensAndRunsThePostedActionOnceClosed() throws Exception {
        // A one-element array lets the anonymous Consumer increment a counter the test can still
        // read, since captured locals must be effectively final.
        final int[] runs = new int[1];
        Consumer<Object> action = new Consumer<Object>() {
            public Object accept(Object a, Object b) {
                runs[0]++;
                return null;
            }
        };
        // The action is posted while the drawer is open. The poll waits for its first run, and the
        // next assertion expects the drawer to be closed by then.
        openDrawerAndClick(R.id.btn_to_setting);
        activity.postToActivity(action);
        AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return runs[0] == 1;
            }
        });
        assertFalse(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.LEFT));
        // With the drawer closed, the action runs at once.
        activity.postToActivity(action);
        // The count goes from 1 to 2 with no idling in between, so the second post has to run
        // synchronously.
        assertEquals(2, runs[0]);
    }

    @Test
    public void backWithNothingOpenAsksBeforeExitAndHideGoesHome() {
        // Registers a fake home screen for the MAIN/HOME intent so the package manager can resolve
        // it, then builds a new activity after that registration.
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "launcher";
        home.activityInfo.name = "launcher.Home";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        activity = AppHost.show(Robolectric.buildActivity(MainActivity.class).setup().get());
        activity.onBackPressed();
        assertEquals("您确定要退出么？", shadowOf(dialog()).getMessage().toString());
        // The main looper is idled after the negative button so posted work runs before the next
        // started activity is read. That activity must target the registered launcher.Home
        // component.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("launcher.Home", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void familyAlbumOpensTheAlbumScreen() {
        // The album button must start MusicAlbumActivity with the my_album type and a title extra.
        // getNextStartedActivity consumes the intent it returns.
        activity.findViewById(R.id.btn_music_album).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MusicAlbumActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(MusicAlbumActivity.AlbumType.my_album, started.getSerializableExtra("type"));
        assertEquals("家人相册", started.getStringExtra("title"));
    }

    @Test
    public void clearCacheAsksThenDeletesTheCacheFolder() throws Exception {
        // Fills subfolder x of the cache directory with two files, 1 MiB and 512 KiB (1,572,864
        // bytes together), sized with setLength rather than written.
        File cache = new File(StoragePaths.getDir(StoragePaths.DIR_CACHE), "x");
        cache.mkdirs();
        RandomAccessFile a = new RandomAccessFile(new File(cache, "a"), "rw");
        a.setLength(1024 * 1024);
        a.close();
        RandomAccessFile b = new RandomAccessFile(new File(cache, "b"), "rw");
        b.setLength(512 * 1024);
        b.close();
        openDrawerAndClick(R.id.btn_clear_cache);
        assertEquals("您确定要清除缓存吗？", shadowOf(dialog()).getMessage().toString());
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // After the negative button confirms, the wait ends as soon as any toast appears. Its text
        // must start with the expected prefix, and file a must be gone.
        AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("已清除"));
        assertFalse(new File(cache, "a").exists());
    }

    @Test
    public void aboutShowsTheVersionAndChannel() throws Exception {
        openDrawerAndClick(R.id.btn_about);
        // The poll waits until about_app_name can be found. The assertion passes the text as its
        // message, so a failure shows the actual name.
        AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.about_app_name) != null;
            }
        });
        String name = ((TextView) activity.findViewById(R.id.about_app_name)).getText().toString();
        assertTrue(name, name.endsWith("(2.1.8.0_ali)"));
    }

    @Test
    public void feedbackGoesToTheFeedbackAgent() throws Exception {
        openDrawerAndClick(R.id.btn_feedback);
        // No assertion follows, so the wait itself is the check. It ends once a FeedbackAgent log
        // line contains feedback.
        AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FeedbackAgent")) {
                    if (item.msg.contains("feedback")) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void rateTheAppOpensTheMarket() throws Exception {
        openDrawerAndClick(R.id.btn_praise);
        AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // peekNextStartedActivity leaves the intent queued, so the poll can look
                // repeatedly. The final getNextStartedActivity then takes that same intent and
                // checks its market URI.
                Intent next = shadowOf(activity).peekNextStartedActivity();
                return next != null && next.getData() != null;
            }
        });
        assertEquals("market://details?id=com.melnodex.oldboy", shadowOf(activity).getNextStartedActivity().getData().toString());
    }
}
