/*
 * Wires the main screen's drawer, search box and album button, and decides what the back key does.
 * The constructor stores the activity in a static field shared with the static exitApp, resolves
 * the device's home activity, then initViews binds the click handlers and the drawer listener. As
 * a drawer slides, the listener scales and fades it and shifts and shrinks the content view; when
 * a drawer closes it locks the right drawer and fires the one-shot callback that closeDrawers
 * registered. onBackPressed tries the common dialog, then a registered BackHandler, then the
 * fragment stack, and only then asks whether to exit, hide to the home screen, or cancel.
 */
package com.melnodex.oldboy.ui.controller;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;

import com.melnodex.base.func.Consumer;
import com.melnodex.base.util.StringUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.b.stats.UserLogReporter;
import com.melnodex.oldboy.cache3.CacheManager;
import com.melnodex.oldboy.download.DownloadManager;
import com.melnodex.oldboy.kuaixiu.MusicAlbumActivity;
import com.melnodex.oldboy.receiver.MediaBtnReceiver;
import com.melnodex.oldboy.service.DuoService;
import com.melnodex.oldboy.thirdparty.analytics.ThirdPartyAnalytics;
import com.melnodex.oldboy.ui.format.FragmentNavigator;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.oldboy.ui.view.frg.SearchFrg;
import com.melnodex.ui.util.ClickGuard;
import com.melnodex.ui.util.ViewTransforms;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.melnodex.ui.widget.duodialog.DuoDialog;

public class MainDrawerController implements View.OnClickListener, TabHost.OnTabChangeListener {

    /**
     * Hook a screen can register to take the back key; returning true stops onBackPressed from
     * trying anything further.
     */
    public interface BackHandler {
        boolean interceptBack();
    }

    /**
     * Static so the static exitApp can reach it; each new controller overwrites it for every
     * caller.
     */
    private static FragmentActivity activity;
    private EditText searchInput;
    private DrawerLayout drawerLayout;
    /**
     * One-shot callback set by closeDrawers, run and then cleared by the drawer-closed event.
     */
    private Consumer<Object> onDrawerClosed;
    /**
     * Activity that answers the MAIN/HOME intent, resolved once in the constructor; when nothing
     * resolves it is null and launchHome does nothing.
     */
    private ResolveInfo homeInfo;
    private BackHandler backHandler;

    private com.umeng.fb.a_2 agent;

    public MainDrawerController(FragmentActivity activity, Bundle saved) {
        MainDrawerController.activity = activity;
        // Flags 0 on resolveActivity; the result lets the "Hide" choice of the exit dialog bring
        // up the launcher later.
        homeInfo = this.activity.getPackageManager()
                .resolveActivity(
                        new Intent("android.intent.action.MAIN").addCategory("android.intent.category.HOME"),
                        0);

        // Runs after the static activity is set, because initViews finds every view through it.
        initViews();
    }

    private void initViews() {
        agent = new com.umeng.fb.a_2(activity);
        View settingButton = activity.findViewById(R.id.btn_to_setting);
        // This button toggles the left drawer: it closes all drawers when the left one is open,
        // otherwise it opens the left one.
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout != null) {
                    if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                        drawerLayout.closeDrawers();
                    } else {
                        drawerLayout.openDrawer(Gravity.LEFT);
                    }
                }
            }
        });
        activity.findViewById(R.id.btn_music_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MusicAlbumActivity.class);
                // Opens the album screen in my_album mode with a fixed title passed as an extra.
                intent.putExtra("type", MusicAlbumActivity.AlbumType.my_album);
                intent.putExtra("title", "家人相册");
                activity.startActivity(intent);
            }
        });
        searchInput = (EditText) activity.findViewById(R.id.search_input_btn);
        searchInput.setOnClickListener(this);
        // The hint comes from a remote config parameter with an empty default; when it is empty
        // the layout's own hint stays.
        String hotKey = ThirdPartyAnalytics.Ins_Analytics.getConfigParam("search_hot_key", "");
        if (!StringUtils.isEmpty(hotKey)) {
            searchInput.setHint(hotKey);
        }

        drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // The listener below drives the slide animation and the close callback.
        drawerLayout.setDrawerListener(onDrawerListener);
        // Fully transparent scrim, so the content behind an open drawer is not darkened.
        drawerLayout.setScrimColor(0x00000000);
    }

    private DrawerLayout.DrawerListener onDrawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerStateChanged(int state) {
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            // Child 0 of the DrawerLayout is taken as the main content view; the transforms below
            // move and scale it.
            View view = drawerLayout.getChildAt(0);//侧滑布局下标索引0
            // r is the closed fraction: 1 when the drawer is shut, 0 when it is fully open.
            float r = 1.0f - slideOffset;
            // Content scale runs from 1.0 closed to 0.8 open; for example slideOffset 0.5 gives r
            // 0.5 and scale 0.9.
            float contentScale = 0.8f + 0.2f * r;
            float x = drawerView.getMeasuredWidth();
            int y = view.getMeasuredHeight();
            // Drawers are told apart by their view tag; any tag other than "LEFT" takes the
            // right-drawer branch.
            if (drawerView.getTag().equals("LEFT")) {
                //LEFT布局播放切换效果
                float scale = 1.0f - 0.3f * r;
                // The left drawer grows from 0.7 to 1.0 and fades in from 0.6 to 1.0; at
                // slideOffset 0.5 that is scale 0.85 and alpha 0.8.
                float alpha = 0.6f + (1 - r) * 0.4f;
                ViewTransforms.setScaleX(drawerView, scale);
                ViewTransforms.setScaleY(drawerView, scale);
                ViewTransforms.setAlpha(drawerView, alpha);
                // Content moves right by the drawer width times slideOffset, so it stays beside
                // the opening drawer.
                ViewTransforms.setTranslationX(view, x * (1 - r));
                // Pivot at the left edge and vertical middle, so the content shrinks toward the
                // side next to the drawer.
                ViewTransforms.setPivotX(view, 0.0f);
                ViewTransforms.setPivotY(view, y / 2);
                view.invalidate();
                ViewTransforms.setScaleX(view, contentScale);
                ViewTransforms.setScaleY(view, contentScale);
            } else {
                //RIGHT布局播放切换效果
                ViewTransforms.setTranslationX(view, -x * slideOffset);
                // For the right drawer the content moves left instead and shrinks about its right
                // edge.
                ViewTransforms.setPivotX(view, (float) view.getMeasuredWidth());
                ViewTransforms.setPivotY(view, y / 2);
                view.invalidate();
                ViewTransforms.setScaleX(view, contentScale);
                ViewTransforms.setScaleY(view, contentScale);
            }
        }

        @Override
        public void onDrawerOpened(View drawerView) {
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            // After any drawer closes, the right drawer is locked closed so a swipe cannot open it
            // until it is unlocked.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
            if (MainDrawerController.this.onDrawerClosed != null) {
                MainDrawerController.this.onDrawerClosed.accept(null, null);
                // Cleared after running so the callback fires once and not on later closes.
                MainDrawerController.this.onDrawerClosed = null;
            }
        }
    };

    /**
     * Closes both drawers and runs the callback once they are shut; when drawerLayout is null
     * nothing happens and the callback never runs.
     */
    public void closeDrawers(Consumer<Object> closedCallback) {
        if (drawerLayout != null) {
            // With no drawer showing no close event comes, so the callback runs now.
            if (closedCallback != null && !drawerLayout.isDrawerVisible(Gravity.LEFT)
                    && !drawerLayout.isDrawerVisible(Gravity.RIGHT)) {
                closedCallback.accept(null, null);
                return;
            }
            // Stored for onDrawerClosed; a later call before the close event replaces an earlier
            // pending callback.
            onDrawerClosed = closedCallback;
            drawerLayout.closeDrawers();
        }
    }

    @Override
    public void onTabChanged(String tabId) {

    }

    /**
     * Reports whether the common dialog bound to R.id.common_dialog in the main activity is
     * showing.
     */
    public final boolean isDialogShowing() {
        return DuoDialog.create(MainActivity.Instance, R.id.common_dialog).isShowing();
    }

    public void setBackHandler(BackHandler handler) {
        backHandler = handler;
    }

    public void clearBackHandler() {
        backHandler = null;
    }

    /**
     * Back is handled in a fixed priority: an open dialog first, then the registered BackHandler,
     * then the main fragment stack; only when all of them decline does the exit prompt appear.
     */
    public final void onBackPressed() throws Exception {
        if (DuoDialog.create(MainActivity.Instance, R.id.common_dialog).handleBack()) {
            return;
        } else if (backHandler != null && backHandler.interceptBack()) {
            return;
        } else if (FragmentNavigator.popMainFragment()) {
            return;
        }
        // Three buttons: confirm runs exitApp, hide moves the app behind the home screen through
        // launchHome, and cancel has no listener.
        DuoDialog.create(MainActivity.Instance, R.id.common_dialog).show(
                "提示",
                "您确定要退出么？",
                new DialogButton[]{new DialogButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitApp();
                    }
                }), new DialogButton("隐藏", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        launchHome();
                    }
                }), new DialogButton("取消", null)}
        );
    }

    /**
     * Starts the resolved home activity by explicit component; the app goes to the background
     * without this code finishing it.
     */
    private void launchHome() {
        if (homeInfo != null) {
            ActivityInfo ai = homeInfo.activityInfo;
            if (ai != null) {
                Intent startIntent = new Intent("android.intent.action.MAIN");
                // Uses the LAUNCHER category together with the home activity's package and class
                // name from homeInfo.
                startIntent.addCategory("android.intent.category.LAUNCHER");
                startIntent.setComponent(new ComponentName(ai.packageName, ai.name));
                startIntent(startIntent);
            }
        }
    }

    private void startIntent(Intent startIntent) {
        // NEW_TASK lets the home activity start in its own task; any failure to start is printed
        // and swallowed.
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(startIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static so it can be called without a controller; it uses the last activity stored by a
     * constructor, so a controller must have been built first.
     */
    public static void exitApp() {
        // 注销媒体按钮事件监听
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; catching it lets the rest of the shutdown run.
            MediaBtnReceiver.setMediaButtonEnabled(activity, false);
            activity.unregisterReceiver(MainActivity.mediaBtnReceiver);
        } catch (IllegalArgumentException e) {
        }

        ThirdPartyAnalytics.Ins_Analytics.onAppExit(activity);
        // 资源清理

        CacheManager.getInstance().saveIndex();
        // Saves the cache index and stops all downloads before the user log is saved and the
        // service is disconnected.
        DownloadManager.getInstance().stopAll();

        UserLogReporter.save();

        // 关闭服务
        DuoService.disconnect();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_input_btn://搜索页面
                // Opens SearchFrg in app_child_layout only when ClickGuard.canClick("Search")
                // returns true.
                if (ClickGuard.canClick("Search")) {
                    FragmentNavigator.showMainFragmentInActivity(R.id.app_child_layout, new SearchFrg());
                }
                break;

            default:
                break;
        }
    }
}
