/*
 * Implements every StoryPlayerListener callback with an empty body, so a caller can extend it and
 * override only the events it needs. Any callback left alone ignores its arguments. The interface
 * has eleven methods and this class matches them one for one, so a method added to the interface
 * must also be added here.
 */
package com.melnodex.oldboy.player;

import com.melnodex.oldboy.model.DownloadTask;

public class StoryPlayerAdapter implements StoryPlayerContract.StoryPlayerListener {

	@Override
	public void onStart() {

	}

	@Override
	public void onProgressDetail(DownloadTask playItem, long duration, long durationAll, long position, long positionAll,
								 boolean userSeek, boolean isPlaying) {

	}

	@Override
	public void onPlayingChanged(boolean isPlaying) {
	}

	@Override
	public void onBufferChanged(boolean isBufferChanged, int current, int pos, int start) {
	}

	@Override
	public void onSeekStarted(boolean userSet, long seekPos) {
	}

	@Override
	public void onItemStarted(boolean onAutoPlay, DownloadTask item) {
	}

	@Override
	public void onLoopChanged(boolean loopAll) {
	}

	@Override
	public void onItemEnded(boolean listEnd, DownloadTask item) {
	}

	@Override
	public void onDurationChanged(boolean durationChanged, long playListDuration) {
	}

	@Override
	public void onTimeUpdate(boolean justCount, long playListCurrent) {
	}

	@Override
	public void onSeekCompleted(boolean finished, long duration) {
	}

}
