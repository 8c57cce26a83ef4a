/*
 * Offers two sleep mechanisms. The shared instance counts down on each item start and, on expiry,
 * stops playback, shows a toast and posts an app exit 3000 later on the event bus. Separately,
 * startSleep schedules a handler message that exits the app after the given minutes when
 * AppConstants.SLEEP_MODE is not -1. Only getInstance registers the item-start listener, so the
 * secondary instance has the handler timer but no per-item countdown.
 */
package com.melnodex.oldboy.ui.controller;

import android.os.Handler;
import android.os.Message;

import com.melnodex.app.util.ToastUtils;
import com.melnodex.oldboy.message.EventBus;
import com.melnodex.oldboy.model.DownloadTask;
import com.melnodex.common.strings.StringResources.Tips;
import com.melnodex.oldboy.config.AppConstants;
import com.melnodex.oldboy.player.StoryPlayerAdapter;

public class SleepTimer {
    private static SleepTimer sleepTimer;
    private static SleepTimer secondaryTimer;
    /**
     * Each instance owns its own handler, so cancelSleep and restartSleep only affect messages
     * queued on this one.
     */
    private Handler handler = new SleepHandler();
    private boolean active;
    /**
     * Counter that countdown decrements; -1 when idle or after finish.
     */
    private int remainingMinutes;
    private int sleepMinutes;
    private boolean finished;

    private SleepTimer() {
        active = false;
        finished = false;
        remainingMinutes = -1;
        sleepMinutes = 0;
    }

    public static SleepTimer getInstance() {
        if (sleepTimer == null) {
            sleepTimer = new SleepTimer();
            sleepTimer.registerListener();
        }
        return sleepTimer;
    }

    public static SleepTimer getSecondaryInstance() {
        if (secondaryTimer == null) {
            secondaryTimer = new SleepTimer();
        }
        return secondaryTimer;
    }

    /**
     * Also uses up one step of the countdown, just as an item start does.
     */
    public boolean isExpired() {
        return countdown(true);
    }

    private void registerListener() {
        MainPlayController.getInstance().addListener(new StoryPlayerAdapter() {
            @Override
            public void onItemStarted(boolean isNtf, DownloadTask item) {
                if (countdown(false)) {
                    MainPlayController.getInstance().stopPlayback();
                    ToastUtils.showLong("\u4eca\u5929\u5c31\u5230\u8fd9\u91cc\u4e86\uff0c\u5c0f\u670b\u53cb\u4eec\u660e\u5929\u89c1~~");
                    EventBus.getInstance().postDelayed(3000, new EventBus.BaseTask() {
                        @Override
                        public void execute() {
                            MainDrawerController.exitApp();
                        }
                    });
                }
            }
        });
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Decrements only while active. An item start (false) expires once the count drops below 0,
     * and a notification check (true) expires already at 0. Example: from 1, countdown(false)
     * leaves 0 and returns false, while countdown(true) leaves 0 and returns true.
     */
    private boolean countdown(boolean isNtf) {
        if (active) {
            --remainingMinutes;
            if (remainingMinutes < 0 || isNtf && remainingMinutes <= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports sleepMinutes, zeroing it first whenever the timer is inactive.
     */
    public int getRemainingMinutes() {
        if(!active) {
            sleepMinutes = 0;
        }
        return sleepMinutes;
    }

    public void onSleepUpdate(boolean isNtf, int sleepMinutes) {
    }


    public void finish() {
        finished = true;
        active = false;
        remainingMinutes = -1;
        sleepMinutes = 0;
    }

    /**
     * time is in minutes: 5 becomes 5 * 1000 * 60 = 300000 ms of delay.
     */
    public void startSleep(int time) {
        ToastUtils.show(Tips.TIP_CANCEL_SLEEP_BEFORE + time + Tips.TIP_CANCEL_SLEEP_END);
        Message msg = handler.obtainMessage(134217881);
        handler.sendMessageDelayed(msg, time * 1000L * 60L);
    }

    public void cancelSleep() {
        handler.removeMessages(134217881);
    }

    /**
     * Clearing first leaves a single pending exit message.
     */
    public void restartSleep(int time) {
        handler.removeMessages(134217881);
        startSleep(time);
    }

    static class SleepHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 134217881:
                    // A delivered message exits the app only when SLEEP_MODE is not -1.
                    if (AppConstants.SLEEP_MODE != -1){
                        MainDrawerController.exitApp();
                    }
                    break;
            }
        }
    }
}
