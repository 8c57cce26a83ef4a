package com.melnodex.oldboy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melnodex.oldboy.resource.StoragePaths;
import com.melnodex.oldboy.session.ConfigManager;
import com.melnodex.oldboy.ui.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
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
        assertEquals(new String(Files.readAllBytes(idFile.toPath()), StandardCharsets.UTF_8), AppInfo.DEVICE_ID);
        assertTrue(AppInfo.INSTALL_SOURCE.startsWith("oldboy_ar_"));
    }

    @Test
    public void remoteSwitchesComeFromTheServerConfig() throws Exception {
        Path data = Files.createTempFile("catalog", ".txt");
        Files.write(data, "config\tenable_news\tvalue=true\nconfig\tstream_ad\tstart=3\n".getBytes(StandardCharsets.UTF_8));
        CatalogServer server = new CatalogServer(data);
        server.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        try {
            ConfigManager.getInstance().loadServerConfig();
            AppHost.idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return "true".equals(ConfigManager.getInstance().getValue("enable_news"));
                }
            });
            assertEquals(3, ConfigManager.getInstance().getValue("stream_ad_start_pos"));
        } finally {
            server.stop();
            AppHost.server();
            ConfigManager.getInstance().loadServerConfig();
            AppHost.idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return "false".equals(ConfigManager.getInstance().getValue("enable_news"));
                }
            });
        }
    }

    @Test
    public void aTappedPushOpensTheMainScreenWithItsData() {
        App.getInstance().openMainActivity("x");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("x", started.getStringExtra("data"));
    }
}
