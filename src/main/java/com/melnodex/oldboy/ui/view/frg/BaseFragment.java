/*
 * Base for the app's fragments. It gives a host activity that falls back to MainActivity.Instance
 * when the fragment is detached. It also handles soft-keyboard show and hide requests on the main
 * thread. postInputMessage queues a request, and the handler keeps retrying to show the keyboard
 * until it opens or a time budget runs out. onCreate must run first, because the handler uses the
 * InputMethodManager it fetches.
 */
package com.melnodex.oldboy.ui.view.frg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.melnodex.oldboy.ui.view.MainActivity;

public class BaseFragment extends Fragment {

    /* 软键盘显示 */
    public static final int SOFT_INPUT_SHOW = 0;
    /* 软键盘隐藏 */
    public static final int SOFT_INPUT_HIDDEN = 1;

    /**
     * The total retry budget in milliseconds. At 50 ms per retry it allows about 60 attempts.
     */
    private static int maxShowDelay = 3000;
    private static int retryInterval = 50;

    public String pageName;
    protected Bundle extraArgs = new Bundle();
    public String pageTag = "";
    protected InputMethodManager inputMethodManager;

    @SuppressLint("HandlerLeak")
    private Handler inputHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            View focusView = (View) msg.obj;
            if (msg.what == SOFT_INPUT_SHOW) {
                // 键盘未弹出时每隔一段时间重试，超时后改为请求焦点
                if (!inputMethodManager.showSoftInput(focusView, 0)
                        && focusRetryCount < maxShowDelay) {
                    focusRetryCount += retryInterval;
                    // Copies the message because the handler recycles the original once
                    // handleMessage returns.
                    Message msg2 = Message.obtain(msg);
                    inputHandler.sendMessageDelayed(msg2, retryInterval);
                } else if (!focusRequested) {
                    focusRetryCount = 0;
                    focusView.requestFocus();
                    focusRequested = true;
                }
            } else if (msg.what == SOFT_INPUT_HIDDEN) {
                inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
            }
        }
    };

    private int focusRetryCount = 0;
    private boolean focusRequested = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs an attached activity at onCreate.
        inputMethodManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }

    public FragmentActivity getHostActivity() {
        FragmentActivity activity = super.getActivity();
        // Falls back to the main activity instance when the fragment is not attached.
        return activity == null ? MainActivity.Instance : activity;
    }

    protected void postInputMessage(int msgId, View view) {
        Message msg = inputHandler.obtainMessage(msgId);
        msg.obj = view;
        inputHandler.sendMessage(msg);
    }


}
