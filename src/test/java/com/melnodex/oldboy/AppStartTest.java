/*
 * Drives the app's start-up and server-driven behavior under Robolectric against the local catalog
 * server. The start-up tests check the device id file, the install source, and a start without
 * phone-state permission. withServerConfig swaps in a catalog whose data carries extra config
 * lines, waits until the app has read them, runs the body, then restores the default server and
 * config; the switch, news tab and feed ad tests all run inside it. The remaining tests try the ad
 * plugin download and the push entry into MainActivity.
 */
package com.melnodex.oldboy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melnodex.dynamicdex.DuoMobAdUtils;
import com.melnodex.dynamicdex.DuoMobApp;
import com.melnodex.oldboy.ads.AdManager;
import com.melnodex.oldboy.ads.GdtDirectAdProvider;
import com.melnodex.oldboy.cache3.CacheManager;
import com.melnodex.oldboy.kuaixiu.WebViewActivity;
import com.melnodex.oldboy.resource.StoragePaths;
import com.melnodex.oldboy.session.ConfigManager;
import com.melnodex.oldboy.ui.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import stubserver.CatalogServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startSetsUpTheAppWithItsDeviceIdAndInstallSource() throws Exception {
        assertNotNull(App.getInstance());
        File idFile = new File(StoragePaths.getDir(StoragePaths.DIR_HOME), ".id");
        // The id written to .id in the home storage directory must be the one the app uses.
        assertEquals(new String(Files.readAllBytes(idFile.toPath()), StandardCharsets.UTF_8), AppInfo.DEVICE_ID);
        assertTrue(AppInfo.INSTALL_SOURCE.startsWith("oldboy_ar_"));
    }

    @Test
    public void withoutPhoneStatePermissionTheStartStillUsesTheSavedId() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.telephony.TelephonyManager.class))
                .setReadPhoneStatePermission(false);
        // sInitialized is cleared by reflection so AppInfo.init runs its start-up work a second
        // time in the same process.
        Field done = AppInfo.class.getDeclaredField("sInitialized");
        done.setAccessible(true);
        done.setBoolean(null, false);
        String id = AppInfo.DEVICE_ID;
        assertTrue(AppInfo.init(RuntimeEnvironment.getApplication()));
        // With the permission denied, the second init still succeeds and keeps the id read the
        // first time.
        assertEquals(id, AppInfo.DEVICE_ID);
    }

    /** Runs the body after the app has loaded the given server config (over the default data), then goes back to the default one. */
    private static void withServerConfig(String config, Callable<Void> body) throws Exception {
        // The start's own config load ends first, so it cannot overwrite the one asked for here.
        final Field loaded = ConfigManager.class.getDeclaredField("serverLoaded");
        loaded.setAccessible(true);
        AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return loaded.getBoolean(ConfigManager.getInstance());
            }
        });
        // The temporary data is the default catalog with the given config lines appended, so every
        // other response stays the same.
        Path data = Files.createTempFile("catalog", ".txt");
        Files.write(data, (new String(Files.readAllBytes(CatalogServer.DEFAULT_DATA), StandardCharsets.UTF_8) + config)
                .getBytes(StandardCharsets.UTF_8));
        CatalogServer server = new CatalogServer(data);
        // Port 0 picks a free port, and the HTTP proxy properties then send the app's requests to
        // this server instead of the shared one.
        server.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        try {
            ConfigManager.getInstance().loadServerConfig();
            // Every caller's config sets enable_news to true, so that value reading "true" shows
            // the new config has been loaded.
            AppHost.idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return "true".equals(ConfigManager.getInstance().getValue("enable_news"));
                }
            });
            body.call();
        } finally {
            server.stop();
            // Cached HTTP responses are cleared so the reload below fetches the default config
            // instead of reusing the one just served.
            CacheManager.getInstance().clearCategory("HTTP_CACHE");
            // Points the proxy back at the shared server and resets it.
            AppHost.server();
            ConfigManager.getInstance().loadServerConfig();
            // Waits until enable_news reads "false" again, so later tests start from the default
            // config.
            AppHost.idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return "false".equals(ConfigManager.getInstance().getValue("enable_news"));
                }
            });
        }
    }

    @Test
    public void remoteSwitchesComeFromTheServerConfig() throws Exception {
        withServerConfig("config\tenable_news\tvalue=true\nconfig\tstream_ad\tstart=3\n", new Callable<Void>() {
            public Void call() {
                // The start field of the stream_ad line comes back as the integer 3 under the key
                // stream_ad_start_pos.
                assertEquals(3, ConfigManager.getInstance().getValue("stream_ad_start_pos"));
                return null;
            }
        });
    }

    @Test
    public void theNewsTabOpensATappedLinkInItsOwnScreen() throws Exception {
        withServerConfig("config\tenable_news\tvalue=true\n", new Callable<Void>() {
            public Void call() throws Exception {
                final MainActivity main = AppHost.show(Robolectric.buildActivity(MainActivity.class).setup().get());
                LinearLayout tabs = (LinearLayout) main.findViewById(R.id.main_tab_panel);
                // With news enabled the tab panel has five tabs, and the one at index 3 opens the
                // news page.
                assertEquals(5, tabs.getChildCount());
                tabs.getChildAt(3).performClick();
                AppHost.idleUntil(new Callable<Boolean>() {
                    public Boolean call() {
                        return main.findViewById(R.id.webview_content) != null;
                    }
                });
                WebView news = (WebView) main.findViewById(R.id.webview_content);
                assertEquals("http://cpu.baidu.com/1021/YOUR_APP_ID?chk=1", shadowOf(news).getLastLoadedUrl());
                String link = "http://news.example/1.html";
                // A tap on an anchor is simulated by setting the hit test result; the web view
                // client must then take the link over and start WebViewActivity instead of loading
                // it in the tab.
                shadowOf(news).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, link));
                assertTrue(shadowOf(news).getWebViewClient().shouldOverrideUrlLoading(news, link));
                Intent started = shadowOf(main).getNextStartedActivity();
                assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
                // The started intent builds that activity, whose first content child is the web
                // view that must have loaded the link.
                WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
                WebView shown = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
                assertEquals(link, shadowOf(shown).getLastLoadedUrl());
                return null;
            }
        });
    }

    @Test
    public void withFeedAdsOnTheSlotsStartLoadingAndStayEmptyWhenNoAdComes() throws Exception {
        withServerConfig("config\tenable_news\tvalue=true\nconfig\tstream_ad\tenable=true\tstart=1\tinterval=3\n", new Callable<Void>() {
            public Void call() throws Exception {
                MainActivity main = AppHost.show(Robolectric.buildActivity(MainActivity.class).setup().get());
                ListView list = (ListView) main.findViewById(R.id.content_lv);
                // With start 1 and interval 3, rows 1 and 4 are ad slots, so they have no item
                // title, while rows 0 and 2 are catalog items.
                CatalogTest.waitForRows(list, 5);
                assertNull(CatalogTest.row(list, 1).findViewById(R.id.item_title));
                assertNull(CatalogTest.row(list, 4).findViewById(R.id.item_title));
                assertEquals("1. 广场舞第1课", CatalogTest.title(list, 0));
                assertNotNull(CatalogTest.row(list, 2).findViewById(R.id.item_title));
                // A non-null nativeAd field on the provider shows an ad load began, even though no
                // ad fills the slots here.
                Field nativeAd = GdtDirectAdProvider.class.getDeclaredField("nativeAd");
                nativeAd.setAccessible(true);
                assertNotNull(nativeAd.get(AdManager.getProvider()));
                return null;
            }
        });
    }

    @Test
    public void theAdPluginIsFetchedAndTriedInItsOwnClassLoaderAndFailsHonestlyHere() throws Exception {
        CatalogServer server = AppHost.server();
        DuoMobApp.Ins.init(RuntimeEnvironment.getApplication());
        // -1 marks that neither callback has run yet; loaded sets 0 and loadFailed sets its code.
        final int[] result = {-1};
        DuoMobAdUtils.Ins.prepareFromAsset(3, "duoduom_10.jpg", server.baseUrl() + "/media/dance.mp4",
                new DuoMobAdUtils.DuoMobAdPrepareListener() {
                    public void loaded() {
                        result[0] = 0;
                    }

                    public void loadFailed(int code) {
                        result[0] = code;
                    }
                });
        AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return result[0] != -1;
            }
        });
        // The attempt must fail with a code of at least 2, and a file of that name must sit in the
        // app's dexmob directory with 204800 bytes.
        assertTrue(result[0] >= 2);
        assertEquals(204800, new File(RuntimeEnvironment.getApplication().getDir("dexmob", 0), "duoduom_10.jpg").length());
    }

    @Test
    public void aTappedPushOpensTheMainScreenWithItsData() {
        // The extra "data" is the value MainActivity.handleIntent reads to open the search page.
        App.getInstance().openMainActivity("x");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("x", started.getStringExtra("data"));
    }
}
