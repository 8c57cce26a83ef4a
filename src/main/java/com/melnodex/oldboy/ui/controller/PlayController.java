/*
 * Receives player callbacks and keeps a title, a subtitle, a time label and a seek bar in step
 * with playback. Progress events store the current item, duration and position. Buffered progress
 * is drawn as the seek bar's secondary progress on a 0 to 200 scale. Starting or ending an item
 * resets the labels and bar. A seek request can be broadcast with the "melnodex.child.story.seek"
 * action.
 */
package com.melnodex.oldboy.ui.controller;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnodex.oldboy.model.DownloadTask;
import com.melnodex.oldboy.player.StoryPlayerContract;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.ui.util.ViewUtil;
import com.melnodex.ui.widget.DuoImageView;

public class PlayController implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, StoryPlayerContract.StoryPlayerListener {
    private static final String TAG = "FrgPlayCtrl";
    /**
     * Seek bar scale: values run from 0 to 200 whatever the media length.
     */
    private final int maxProgress = 200;

    private DuoImageView leftOpView;
    private DuoImageView rightOpView;
    private TextView timeView;
    private TextView titleView;
    private TextView subtitleView;
    private SeekBar seekBar;

    private boolean ready = false;
    private long duration = 0;
    private long position = 0;
    /**
     * Together with bufferedMs, holds the last values passed to updateBufferProgress;
     * onSeekStarted also sets it.
     */
    private long durationMs = 0;
    private long bufferedMs = 0;
    private DownloadTask currentItem;

    public PlayController() {
    }

    public void onViewReady(View root) {
    }

    /**
     * Finds a DuoImageView and, when present, makes this controller its click listener; returns
     * null when the id is not in the layout.
     */
    private DuoImageView findImageButton(View root, int resId) {
        DuoImageView view = (DuoImageView) root.findViewById(resId);
        if (view != null) {
            view.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onProgressDetail(DownloadTask item, long duration, long position, long bufduration, long bufposition, boolean isPlaying, boolean isDnwLocal) {
        this.currentItem = item;
        this.duration = duration;
        this.position = position;
        applyPlayingState(isPlaying);
        refresh();
    }

    private void refresh() {
    }

    private void resetProgressView() {
        if (seekBar != null) {
            seekBar.setProgress(0);
            seekBar.setSecondaryProgress(0);
        }
        // Both halves of the time label go back to zero.
        ViewUtil.setText(timeView, "00:00 | 00:00");
    }

    private void applyPlayingState(boolean isPlaying) {
    }

    public void setProgressValue(int value) {
    }

    @Override
    public void onBufferChanged(boolean bStart, int percent, int bufPos, int playPos) {
    }

    @Override
    public void onSeekStarted(boolean isPlaying, long duration) {
        this.durationMs = duration;
    }

    @Override
    public void onDurationChanged(boolean isPlaying, long duration) {
        updateBufferProgress(durationMs, duration);
    }

    @Override
    public void onTimeUpdate(boolean isPlaying, long currentPosition) {
        this.position = currentPosition;
    }

    @Override
    public void onSeekCompleted(boolean isPlaying, long duration) {
        onProgressUpdate(this.duration, duration);
    }

    @Override
    public void onItemStarted(boolean isPlaying, DownloadTask item) {
        titleView.setText(item.title);
        subtitleView.setText(item.artist);
        timeView.setText("00:00 | 00:00");
    }

    @Override
    public void onItemEnded(boolean isPlaying, DownloadTask story) {
        resetProgressView();
    }

    @Override
    public void onPlayingChanged(boolean isPlaying) {
        applyPlayingState(!isPlaying);
    }

    @Override
    public void onLoopChanged(boolean isGoing) {
    }

    @Override
    public void onStart() {
        resetProgressView();
    }

    public void onProgressUpdate(long max, long progress) {
    }

    /**
     * Example: bufMax 60000 and bufProgress 15000 give 15000 * 200 / 60000 = 50. Equal values give
     * exactly 200. A maximum of zero or less, or a negative buffered value, clears the bar. The
     * multiply is done in long before the divide.
     */
    public void updateBufferProgress(long bufMax, long bufProgress) {
        this.durationMs = bufMax;
        this.bufferedMs = bufProgress;
        if (durationMs > 0 && bufferedMs >= 0) {
            int bufProg = (durationMs == bufferedMs) ? maxProgress : (int) (bufferedMs * maxProgress / durationMs);
            seekBar.setSecondaryProgress(bufProg);
        } else {
            seekBar.setSecondaryProgress(0);
        }
    }

    public void onStateRefresh() {
    }

    public void onPlayModeChanged(boolean isGoing) {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Set when the user starts dragging the seek bar.
        seeking = true;
    }

    private boolean seeking = false;

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private void sendSeekBroadcast(int seekTo) {
        // The target position travels in "pos", with "local" set to false, as an app broadcast
        // sent through the main activity.
        Intent intent = new Intent("melnodex.child.story.seek");
        intent.putExtra("local", false);
        intent.putExtra("pos", seekTo);
        MainActivity.Instance.sendBroadcast(intent);
    }

}
