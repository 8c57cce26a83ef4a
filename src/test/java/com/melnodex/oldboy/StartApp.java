/*
 * Runs one Robolectric test against a catalog server kept in a static field. AppHost supplies the
 * server once per class, before any activity exists. The test then builds and sets up MainActivity
 * and uses AppHost.idleUntil with a condition on the content list. After that it reads the
 * server's shared requests list, walks the visible views for their texts and draws the decor view
 * into a bitmap.
 */
package com.melnodex.oldboy;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.oldboy.ui.view.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import stubserver.CatalogServer;

/**
 * Starts the app as a user opens it, under Robolectric: the catalog stand-in, the real App and
 * MainActivity; waits for the first channel list, prints the texts on screen and saves a
 * screenshot to target/start.png. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class StartApp {
    private static CatalogServer server;

    /** Before the App is created, so that its start-up requests reach the stand-in. */
    @BeforeClass
    public static void host() throws Exception {
        server = AppHost.server();
        System.out.println("catalog stand-in at " + server.baseUrl());
    }

    @Test
    public void start() throws Exception {
        AppHost.decodeMediaAs(60000);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) activity.findViewById(R.id.content_lv);
                // The condition needs more than one row, so a list holding a single entry does not
                // yet count as loaded. A list that findViewById cannot find yet gives false
                // instead of throwing.
                return list != null && list.getCount() > 1;
            }
        });
        boolean configAsked = false;
        for (CatalogServer.Request r : server.requests) {
            // The |= keeps the flag true once any recorded request has type getconfig, so the
            // position of that request among the others does not matter. The list holds whatever
            // the shared server has recorded so far, not only this activity's requests.
            configAsked |= "getconfig".equals(r.type);
        }
        assertTrue("the start-up config request reached the stand-in", configAsked);
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The 480 by 800 size repeats the width and height in the @Config qualifier, so the bitmap
        // follows the screen configuration the test runs under.
        Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The relative path resolves against the working directory, which for a Maven test run is
        // the module root.
        FileOutputStream out = new FileOutputStream("target/start.png");
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: target/start.png");
    }

    private static void printTexts(View view) {
        // Checking isShown first skips views hidden directly or through an ancestor.
        // getGlobalVisibleRect returns false when no part of the view is on screen. Either way the
        // whole subtree is skipped, so off-screen children are never printed.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("screen: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
