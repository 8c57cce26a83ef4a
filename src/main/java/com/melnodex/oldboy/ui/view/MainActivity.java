/*
 * Hosts the main screen and wires its controllers: onCreate publishes the activity through the
 * static Instance, builds the drawer controller, attaches the tab controller with the drawer as
 * its tab-change listener, connects the service and then handles the launch intent. A string extra
 * "data", arriving at launch or later through onNewIntent, opens the search page over the tabs.
 * Other screens reach the activity through Instance, and postToActivity defers an action until the
 * side menu is closed.
 */
package com.melnodex.oldboy.ui.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.melnodex.app.log.Logger;
import com.melnodex.base.func.Consumer;
import com.melnodex.base.util.StringUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.model.DownloadTask;
import com.melnodex.oldboy.receiver.MediaBtnReceiver;
import com.melnodex.oldboy.service.DuoService;
import com.melnodex.oldboy.ui.controller.MainDrawerController;
import com.melnodex.oldboy.ui.controller.MainPlayController;
import com.melnodex.oldboy.ui.controller.MainTabController;
import com.melnodex.oldboy.ui.format.FragmentNavigator;
import com.melnodex.oldboy.ui.view.frg.SearchFrg;

/**
 * The main screen: channel tabs, the side menu and the pages opened over them.
 */
public class MainActivity extends FragmentActivity {
    public static MainActivity Instance;
    public static final MediaBtnReceiver mediaBtnReceiver = new MediaBtnReceiver();

    public MainDrawerController drawerController;
    private final MainTabController tabController = new MainTabController();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Instance = this;
        setContentView(R.layout.activity_main);
        drawerController = new MainDrawerController(this, savedInstanceState);
        // The drawer controller has to exist before this line, because the tab controller takes it
        // as its tab-change listener before attach.
        tabController.setOnTabChangeListener(drawerController);
        tabController.attach(this);
        DuoService.connect();
        // The launch intent is handled last, once the drawer and tabs are built, so a search page
        // opened here is shown over the finished screen.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainPlayController.getInstance().onResume();
    }

    @Override
    protected void onDestroy() {
        tabController.detach();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        try {
            // Any exception from the drawer's back handling is logged rather than thrown, so a
            // back press never crashes the screen.
            drawerController.onBackPressed();
        } catch (Exception e) {
            Logger.error("MainActivity", e);
        }
    }

    /** A push's "data" opens the search page with it as the keyword. */
    public void handleIntent(Intent intent) {
        // A null intent, or a missing or empty "data" extra, does nothing; otherwise the text
        // becomes the title of a DownloadTask whose bundle, tagged with frame path "push", becomes
        // the SearchFrg's arguments.
        String data = intent == null ? null : intent.getStringExtra("data");
        if (!StringUtils.isEmpty(data)) {
            DownloadTask task = new DownloadTask();
            task.title = data;
            SearchFrg frg = new SearchFrg();
            frg.setArguments(task.toBundleWithFramePath("push"));
            FragmentNavigator.showMainFragmentInActivity(R.id.app_child_layout, frg);
        }
    }

    /** Closes the side menu, then runs the action (which may be null). */
    public void postToActivity(Consumer<Object> action) {
        drawerController.closeDrawers(action);
    }
}
