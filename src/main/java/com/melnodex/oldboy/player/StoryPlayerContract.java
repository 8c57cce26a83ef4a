/*
 * Groups the story player's callback interfaces and its string and int constants in a holder class
 * with no behavior of its own. The listeners cover play control, toggles, item changes, per-item
 * story notices, detailed player events and a ready or finish state. NotifyActions and
 * ControlActions hold action strings, and PlayerStatus holds error values, error types and notify
 * steps.
 */
package com.melnodex.oldboy.player;

import com.melnodex.oldboy.model.DownloadTask;

public class StoryPlayerContract {
	public interface PlayControlListener {
		public void onPlay();

		public void onPause();
	}

	public interface ToggleListener {
		public void onToggle(boolean turnOn);
	}

	public interface ItemChangeListener {
		public void onItemPlayChanged(boolean needPlay, DownloadTask item);
	}

	public interface StoryListener {
		public void onStartItem(DownloadTask item);

		public void onNotify(int count, int max, DownloadTask item);

		public void onEndItem(DownloadTask item);
	}

	/**
	 * Full event set for the story player; StoryPlayerAdapter supplies an empty body for each
	 * method.
	 */
	public interface StoryPlayerListener {
		void onStart();

		void onProgressDetail(DownloadTask playItem, long duration, long durationAll, long position, long positionAll,
							  boolean userSeek, boolean isPlaying);

		void onPlayingChanged(boolean isPlaying);

		void onBufferChanged(boolean isBufferChanged, int current, int pos, int start);

		void onSeekStarted(boolean userSet, long seekPos);

		void onItemStarted(boolean onAutoPlay, DownloadTask item);

		void onLoopChanged(boolean loopAll);

		void onItemEnded(boolean listEnd, DownloadTask item);

		void onDurationChanged(boolean durationChanged, long playListDuration);

		void onTimeUpdate(boolean justCount, long playListCurrent);

		void onSeekCompleted(boolean finished, long duration);
	}

	public interface StateListener {
		public void onReady();

		public void onFinish();
	}

	/**
	 * Each action is a distinct string under a shared prefix; two equal values could not be told
	 * apart by code that matches on them.
	 */
	public static class NotifyActions {
		public static final String BUFFERRING = "melnodex.child.story.bufferring";
		public static final String PROGRESS = "melnodex.child.story.progress";

		public static final String NOTIFY = "melnodex.child.story.notify";
		public static final String ERROR = "melnodex.child.story.error";
	}

	/**
	 * Error values start at 1, while error types and notify steps start at 0, so the groups
	 * overlap; for example 2 is ERROR_VALUE_FILE_DELETED, ERROR_TYPE_NETWORK and
	 * NOTIFY_STATUS_CHANGED, so an int alone does not show its group.
	 */
	public static class PlayerStatus {
		public static final int ERROR_VALUE_UNKNOWN = 1;
		public static final int ERROR_VALUE_FILE_DELETED = 2;
		public static final int ERROR_VALUE_CANNOT_DECODE = 3;
		public static final int ERROR_VALUE_NO_RESOURCE = 4;
		public static final int ERROR_VALUE_NO_MUSIC = 5;
		public static final int ERROR_VALUE_NO_LOAD = 6;
		public static final int ERROR_VALUE_NO_SPACE = 7;
		public static final int ERROR_VALUE_ASL = 8;
		public static final int ERROR_VALUE_LOADER = 9;

		public static final int ERROR_TYPE_MUSIC = 0;
		public static final int ERROR_TYPE_ASL = 1;
		public static final int ERROR_TYPE_NETWORK = 2;
		public static final int ERROR_TYPE_IO = 3;
		public static final int ERROR_TYPE_UNKNOWN = 4;
		public static final int ERROR_TYPE_EXIT_UNKNOWN = 5;

		public static final int NOTIFY_PREPARING = 0;
		public static final int NOTIFY_PREPARED = 1;
		public static final int NOTIFY_STATUS_CHANGED = 2;

		public static final String EXIT_KILL = "kill_process";
	}

	/**
	 * Command strings, kept distinct from the NotifyActions strings that share the same prefix.
	 */
	public static class ControlActions {
		public static final String PLAY = "melnodex.child.story.play";
		public static final String STOP = "melnodex.child.story.stop";
		public static final String PAUSE = "melnodex.child.story.pause";
		public static final String PREV = "melnodex.child.story.prev";
		public static final String NEXT = "melnodex.child.story.next";
		public static final String SEEK = "melnodex.child.story.seek";
		public static final String EXIT = "melnodex.child.story.exit";
	}
}
