package com.melnodex.oldboy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.CatalogServer;

/**
 * The host's part for tests and the start: the catalog stand-in on a loopback port, the JVM
 * settings that point the app at it, and the media player's decoder.
 */
public final class AppHost {
    /**
     * One server per test JVM, started on first use.
     */
    private static CatalogServer server;
    private static Activity shown;

    /** The activity whose window gets a frame drawn each time the looper runs (animations move). */
    public static <T extends Activity> T show(T activity) {
        shown = activity;
        return activity;
    }

    /** The running stand-in, with the proxy and Youku settings pointing at it. */
    public static synchronized CatalogServer server() throws Exception {
        if (server == null) {
            server = new CatalogServer(CatalogServer.DEFAULT_DATA);
            // Port 0 lets the system pick a free port.
            server.start(0);
        }
        // withServerConfig points the proxy at another server, so each call points it back here.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        System.setProperty("youku.stub.baseUrl", server.baseUrl());
        // Each call resets the server and forgets the shown activity, so every test starts from
        // the same state.
        server.reset();
        shown = null;
        return server;
    }

    /** Every media source decodes as a clip of the given length. */
    public static void decodeMediaAs(final int durationMs) {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // Duration in ms, with a preparation delay of 0.
                return new ShadowMediaPlayer.MediaInfo(durationMs, 0);
            }
        });
    }

    /** Runs the main looper until the condition holds (background work may post to it). */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Gives up after 15 s with an AssertionError.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Moves the looper's clock 50 ms on, so delayed posts and animations run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (shown != null) {
                // Drawing into an 8x8 bitmap runs the draw pass that animations need to advance.
                shown.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
            }
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // A real sleep gives background threads time before the next check.
            Thread.sleep(20);
        }
    }
}
