/*
 * Builds the side menu and routes its five buttons. About, feedback and rating go through
 * MainActivity.Instance.postToActivity; clearing the cache first asks for confirmation in a
 * dialog, and quitting calls MainDrawerController.exitApp directly. The feedback agent is created
 * with the view and kept for the feedback action.
 */
package com.melnodex.oldboy.ui.view.frg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.app.util.AppUtils;
import com.melnodex.app.util.ToastUtils;
import com.melnodex.base.func.Consumer;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.session.CacheCleaner;
import com.melnodex.oldboy.ui.controller.MainDrawerController;
import com.melnodex.oldboy.ui.format.FragmentNavigator;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.melnodex.ui.widget.duodialog.DuoDialog;
import com.umeng.fb.FeedbackAgent;

public class MainLeftMenuFrg extends Fragment implements View.OnClickListener {
    private FeedbackAgent feedbackAgent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against container without attaching; the framework adds the view.
        View view = inflater.inflate(R.layout.fragment_main_left_menu, container, false);
        // Created with the activity each time the view is created; the feedback action below uses
        // this instance.
        feedbackAgent = new FeedbackAgent(getActivity());
        initViews(view);
        return view;
    }

    private void initViews(View parent) {
        // A button is wired only if the layout contains its id, so a layout without one of them
        // still inflates and works.
        View view = parent.findViewById(R.id.btn_clear_cache);
        if (view != null) {
            view.setOnClickListener(this);
        }

        view = parent.findViewById(R.id.btn_about);
        if (view != null) {
            view.setOnClickListener(this);
        }
        view = parent.findViewById(R.id.btn_feedback);
        if (view != null) {
            view.setOnClickListener(this);
        }
        view = parent.findViewById(R.id.btn_praise);
        if (view != null) {
            view.setOnClickListener(this);
        }
        view = parent.findViewById(R.id.btn_quit_app);
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the view id; any other id falls to default and is ignored.
        switch (view.getId()) {
            case R.id.btn_about:
                // The navigation is handed to the activity as a Consumer and not run here; the
                // Consumer ignores both arguments and returns null.
                postToActivity(new Consumer<Object>() {
                    @Override
                    public Object accept(Object arg1, Object arg2) {
                        FragmentNavigator.showMainFragment(new AboutFrg(), "AboutFrg");
                        return null;
                    }
                });

                break;
            case R.id.btn_feedback:
                postToActivity(new Consumer<Object>() {
                    @Override
                    public Object accept(Object arg1, Object arg2) {
                        feedbackAgent.f();
                        return null;
                    }
                });

                break;
            case R.id.btn_clear_cache:
                // The cancel button gets no listener; only the confirm button carries an action.
                DialogButton defaultButton = new DialogButton("取消", null);
                DialogButton positiveButton = new DialogButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // clearCache returns the text that the long toast shows; postToActivity is
                        // then given null, with no action.
                        String res = CacheCleaner.clearCache(getActivity());
                        ToastUtils.showLong(res);
                        postToActivity(null);
                    }
                });
                // The dialog is built on MainActivity.Instance and the common_dialog id, with the
                // confirm button passed first.
                DuoDialog.create(MainActivity.Instance, R.id.common_dialog).show("提示",
                        "您确定要清除缓存吗？", new DialogButton[]{positiveButton, defaultButton});
                break;
            case R.id.btn_praise:
                postToActivity(new Consumer<Object>() {
                    @Override
                    public Object accept(Object arg1, Object arg2) {
                        AppUtils.openMarket(getActivity());
                        return null;
                    }
                });
                break;
            case R.id.btn_quit_app:
                // Quitting does not go through postToActivity; it runs at once.
                MainDrawerController.exitApp();
                break;
            default:
                break;
        }
    }

    private void postToActivity(Consumer<Object> action) {
        // Every menu action goes through MainActivity.Instance, so it must be set before the menu
        // is used.
        MainActivity.Instance.postToActivity(action);
    }

}
