/*
 * Keeps the in-memory registry of download tasks loaded from the database, files them into
 * per-parent lists, and hands each task to one of two executor agents chosen by its source.
 * Collections sit in their parent's list, and their tracks sit in a list keyed by the collection's
 * resourceId. The scheduling helpers start a waiting task only while runningIds is empty. The
 * agents report back through listener: status changes run through onStateChanged, which persists
 * the status, frees the running slot and picks the next waiting task, and every event is reposted
 * to observers on EventBus.
 */
package com.melnodex.oldboy.download;

import android.net.Uri;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.melnodex.app.log.Logger;
import com.melnodex.app.util.ClickGuard;
import com.melnodex.app.util.ListUtils;
import com.melnodex.app.util.ToastUtils;
import com.melnodex.base.func.Consumer;
import com.melnodex.base.func.Predicate;
import com.melnodex.base.callback.ResultCallback;
import com.melnodex.base.util.StringUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.database.DbHelper;
import com.melnodex.oldboy.database.DownloadDbManager;
import com.melnodex.oldboy.listener.ProgressListener;
import com.melnodex.oldboy.message.EventBus;
import com.melnodex.oldboy.message.EventBus.EventCallback;
import com.melnodex.oldboy.message.EventType;
import com.melnodex.oldboy.b.stats.UserLogReporter;
import com.melnodex.oldboy.download.agent.DuoDownloadAgent;
import com.melnodex.oldboy.download.agent.YoukuDownloadAgent;
import com.melnodex.oldboy.model.DownloadTask;
import com.melnodex.oldboy.model.MediaType;
import com.melnodex.oldboy.model.SourceType;
import com.melnodex.oldboy.resource.StoragePaths;
import com.melnodex.oldboy.config.AppState;
import com.melnodex.oldboy.thirdparty.analytics.ThirdPartyAnalytics;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.ui.widget.duodialog.DuoDialog;
import com.melnodex.ui.widget.duodialog.DialogButton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class DownloadManager implements DownloadController {

	/**
	 * Created and loaded on the first getInstance call.
	 */
	private static DownloadManager instance = null;

	/**
	 * Resource ids currently handed to an executor; static, so shared by every instance, and the
	 * gate every scheduling helper checks.
	 */
	private static HashSet<Integer> runningIds = new HashSet<Integer>();

	/**
	 * Both agents are created in init and chosen per task by selectExecutor.
	 */
	private YoukuDownloadAgent youkuDownloader = null;
	private DuoDownloadAgent melnodexDownloader = null;

	/**
	 * Playable tasks keyed by resourceId; one entry per id even when several collections list that
	 * id.
	 */
	private SparseArray<DownloadTask> tasksById = new SparseArray<DownloadTask>();
	/**
	 * Collection tasks keyed by resourceId; SparseArray keeps keys ascending, so startNextWaiting
	 * serves lower collection ids first.
	 */
	private SparseArray<DownloadTask> collectionTasks = new SparseArray<DownloadTask>();
	/**
	 * Parent id to child list: a collection is listed under its own parentId, its tracks under its
	 * resourceId.
	 */
	private SparseArray<List<DownloadTask>> groupsByParent = new SparseArray<List<DownloadTask>>();

	/**
	 * How many group lists hold each track id; a missing key reads as 0.
	 */
	private SparseIntArray refCounts = new SparseIntArray();

	/**
	 * Parent id passed to the latest failAll call.
	 */
	private int lastFailure = 0;

	/**
	 * Values last sent through onRangeChanged; notifyCounts compares against them so unchanged
	 * counts are not re-sent.
	 */
	private int totalCount = 0;
	private int unfinishedCount = 0;

	/**
	 * Youku items with a direct download URL go to the Melnodex agent; only URL-less ones use the
	 * Youku agent.
	 */
	private DownloadExecutor selectExecutor(DownloadTask task) {
		if (task == null) {
			return null;
		}
		switch (task.source) {
		case Youku: {
			if (!StringUtils.isEmpty(task.downloadUrl)) {
				return melnodexDownloader;
			} else {
				return youkuDownloader;
			}
		}
		case Melnodex:
			return melnodexDownloader;
		}

		// Any other source gets no executor, so callers skip the executor step.
		return null;
	}

	/**
	 * Only pauses on the executor; callers set the status and remove the id from runningIds
	 * themselves.
	 */
	private void stopOnExecutor(DownloadTask task) {
		if (task != null) {
			DownloadExecutor executor = selectExecutor(task);
			if (executor != null) {
				executor.pauseTask(task);
			}
		}
	}

	/**
	 * Given to both agents in init; status changes are handled here first, the other events are
	 * only reposted to observers under OBSERVER_DOWNLOAD.
	 */
	private ProgressListener listener = new ProgressListener() {
		@Override
		public void onTaskStatusChanged(DownloadTask task, DownloadStatus status) {
			onStateChanged(task, status);
		}

		@Override
		public void onTaskProgress(DownloadTask task, int bytesRead) {
			// Copied into finals so the anonymous callback can capture them.
			final DownloadTask t = task;
			final int progress = bytesRead;
			EventBus.getInstance().post(EventType.OBSERVER_DOWNLOAD, new EventCallback<ProgressListener>() {
				@Override
				public void call() {
					observer.onTaskProgress(t, progress);
				}
			});
		}

		@Override
		public void onTaskSize(DownloadTask task, long size) {
			final DownloadTask t = task;
			final long s = size;
			EventBus.getInstance().post(EventType.OBSERVER_DOWNLOAD, new EventCallback<ProgressListener>() {
				@Override
				public void call() {
					observer.onTaskSize(t, s);
				}
			});
		}

		@Override
		public void onIndexChanged(int id) {
			final int eventId = id;
			EventBus.getInstance().post(EventType.OBSERVER_DOWNLOAD, new EventCallback<ProgressListener>() {
				@Override
				public void call() {
					observer.onIndexChanged(eventId);
				}
			});
		}

		@Override
		public void onTaskRemoved(int id) {
			final int eventId = id;
			EventBus.getInstance().post(EventType.OBSERVER_DOWNLOAD, new EventCallback<ProgressListener>() {
				@Override
				public void call() {
					observer.onTaskRemoved(eventId);
				}
			});
		}

		@Override
		public void onRangeChanged(int cnt, int unfinished) {
			final int total = cnt;
			final int unfinishedCount = unfinished;
			EventBus.getInstance().post(EventType.OBSERVER_DOWNLOAD, new EventCallback<ProgressListener>() {
				@Override
				public void call() {
					observer.onRangeChanged(total, unfinishedCount);
				}
			});
		}

	};

	@Override
	public boolean hasTask(int group, int id) {
		List<DownloadTask> tmps = getGroup(group);
		if (tmps != null) {
			for (DownloadTask task : tmps) {
				if (task.resourceId == id) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void addTask(DownloadTask collection, DownloadTask music) {
		if (collection == null || music == null) {
			return;
		} else {
			// Both tasks are rebuilt through toBundle/fromBundle, and the edits below and the
			// stored entries apply to the rebuilt objects.
			DownloadTask colTmp = DownloadTask.fromBundle(collection.toBundle());
			DownloadTask musicTmp = DownloadTask.fromBundle(music.toBundle());
			musicTmp.status = DownloadStatus.WAITING;
			// Read before the put below, which would always make it non-null.
			boolean isNew = collectionTasks.get(colTmp.resourceId) == null;

			collectionTasks.put(colTmp.resourceId, colTmp);
			// Files the track under this collection, and lets startNextInGroup find its siblings
			// through parentId.
			musicTmp.parentId = colTmp.resourceId;
			musicTmp.programName = colTmp.title;

			// False when the track id is already in this collection's list; then no start, event,
			// stats or count update happens.
			boolean changed = enqueueTask(colTmp, musicTmp);
			if (changed) {

				startNextWaiting();
				if (isNew) {
					listener.onTaskRemoved(collection.resourceId);
				}
				// stats: UserLog
				UserLogReporter.addDloadLogWithThirdId(music.resourceId, music.thirdPartyId);

				// thirdparty statistic： 下载启动
				ThirdPartyAnalytics.Ins_Analytics.logEvent("download_src", "show");
				// Recounted after registration so the totals include the new track.
				notifyCounts();
			}
		}
	}

	@Override
	public void addTasks(DownloadTask collection, List<DownloadTask> musicList) {

		// A null argument or an empty list does nothing.
		if (collection == null || musicList == null || musicList.size() == 0) {
			return;
		} else {
			DownloadTask colTmp = DownloadTask.fromBundle(collection.toBundle());
			List<DownloadTask> queued = new ArrayList<DownloadTask>();
			for (DownloadTask task : musicList) {
				DownloadTask musicTmp = DownloadTask.fromBundle(task.toBundle());
				musicTmp.status = DownloadStatus.WAITING;
				musicTmp.parentId = colTmp.resourceId;
				musicTmp.programName = colTmp.title;
				queued.add(musicTmp);
			}

			boolean isnew = collectionTasks.get(colTmp.resourceId) == null;

			collectionTasks.put(colTmp.resourceId, colTmp);
			// Tracks already in the collection are skipped one by one; changed is true if at least
			// one was new.
			boolean changed = enqueueTasks(colTmp, queued);
			if (changed) {

				startNextWaiting();
				if (isnew) {
					listener.onTaskRemoved(colTmp.resourceId);
				}

				// stats: UserLog
				UserLogReporter.addDloadCol(colTmp.resourceId);

				// thirdparty statistic： 下载启动
				ThirdPartyAnalytics.Ins_Analytics.logEvent("download_src", "album");
				notifyCounts();
			}
		}

		return;
	}

	/**
	 * Wraps the single track in a list to share the batch path.
	 */
	private boolean enqueueTask(DownloadTask collection, DownloadTask music) {
		List<DownloadTask> musics = new ArrayList<DownloadTask>();
		musics.add(music);

		return enqueueTasks(collection, musics);
	}

	/**
	 * Lists the collection once under its parent, then adds each track whose id is not yet in the
	 * collection's list, and only those new tracks are persisted. Example: collection 7 holds
	 * tracks 1 and 2; enqueueing 2 and 3 stores only 3, sets refCounts[3] to 1 and returns true.
	 * The collection's track list is created even when nothing gets added.
	 */
	private boolean enqueueTasks(final DownloadTask collection, List<DownloadTask> musicTasks) {

		List<DownloadTask> colMbx = groupsByParent.get(collection.parentId);
		if (colMbx == null) {
			colMbx = new ArrayList<DownloadTask>();
			groupsByParent.append(collection.parentId, colMbx);
		}

		DownloadTask colTask = ListUtils.find(colMbx, new Predicate<DownloadTask>() {

			@Override
			public boolean test(DownloadTask t1) {
				return t1.resourceId == collection.resourceId;
			}
		});
		if (colTask == null) {
			colMbx.add(collection);
		}

		HashSet<Integer> existIds = new HashSet<Integer>();

		List<DownloadTask> musicMbx = groupsByParent.get(collection.resourceId);
		if (musicMbx == null) {
			musicMbx = new ArrayList<>();
			groupsByParent.append(collection.resourceId, musicMbx);
		}

		for (DownloadTask task : musicMbx) {
			existIds.add(task.resourceId);
		}

		List<DownloadTask> success = new ArrayList<DownloadTask>();
		for (DownloadTask task : musicTasks) {
			if (existIds.contains(task.resourceId)) {
				continue;
			}

			success.add(task);
			musicMbx.add(task);
			// Replaces any instance with the same id from another collection, while refCounts
			// counts both references.
			tasksById.put(task.resourceId, task);

			int ref = refCounts.get(task.resourceId);
			++ref;
			refCounts.put(task.resourceId, ref);
		}

		DownloadDbManager.getInstance().addChildren(collection, success);

		return success.size() > 0;
	}

	@Override
	public void deleteTask(int pid, int id) {
		final int musicId = id;
		DownloadTask task = getTask(id);
		if (task != null) {
			// Overwritten with pid so releaseTask's startNextInGroup looks in this group.
			task.parentId = pid;
			final int colId = pid;
			final DownloadTask colTask;

			SparseIntArray colIdMap = new SparseIntArray();
			// Maps each row to delete to its parent id: the track to pid, and later the emptied
			// collection to its own parent.
			colIdMap.put(task.resourceId, pid);

			List<DownloadTask> colMbx = groupsByParent.get(pid);
			if (colMbx != null) {
				ListUtils.removeIf(colMbx, new Predicate<DownloadTask>() {

					@Override
					public boolean test(DownloadTask t1) {
						return t1.resourceId == musicId;
					}
				});
				if (colMbx.size() == 0) {
					groupsByParent.remove(pid);
					colTask = collectionTasks.get(pid);
					colIdMap.put(pid, colTask.parentId);
					collectionTasks.remove(colTask.resourceId);

					List<DownloadTask> colParentMbx = groupsByParent.get(colTask.parentId);
					if (colParentMbx != null) {
						ListUtils.removeIf(colParentMbx, new Predicate<DownloadTask>() {

							@Override
							public boolean test(DownloadTask t1) {
								return t1.resourceId == colTask.resourceId;
							}
						});
					}

					listener.onTaskRemoved(colId);
				}
			}

			if (colIdMap.size() > 0) {
				DownloadDbManager.getInstance().deleteResources(colIdMap);
			}

			// A missing id reads as 0, so the count can reach -1 and still pass the check below.
			int ref = refCounts.get(musicId);
			--ref;
			refCounts.put(musicId, ref);
			// While another collection still lists the track, its tasksById entry and file stay.
			if (ref <= 0) {
				tasksById.remove(task.resourceId);
				DownloadExecutor executor = selectExecutor(task);
				if (executor != null) {
					executor.deleteTask(task);
				}
			}

			// Frees the running slot if the track held it, and starts the next waiting task.
			releaseTask(task);

			listener.onTaskStatusChanged(task, DownloadStatus.DELET);

			notifyCounts();
		}
	}

	@Override
	public void pauseTask(int id) {

		DownloadTask task = getTask(id);
		runningIds.remove(id);
		if (task != null) {
			if (task.status != DownloadStatus.COMPELETED) {
				task.status = DownloadStatus.PAUSE;
				stopOnExecutor(task);
				// The slot is now free, so another WAITING task may start.
				startNextWaiting();
			}
		}
	}

	@Override
	public void resumeTask(int id) {

		DownloadTask task = getTask(id);
		if (task != null) {
			if (hasRunningTasks()) {
				task.status = DownloadStatus.WAITING;
			} else {
				startTask(task);
			}
		}
	}

	@Override
	public void cancelTask(int id) {
		startFirstWaiting(id);
		listener.onIndexChanged(id);
	}

	@Override
	public void pauseGroup(int pid) {

		List<DownloadTask> colMbx = groupsByParent.get(pid);
		if (colMbx != null) {
			for (DownloadTask task : colMbx) {
				if (task.status != DownloadStatus.COMPELETED) {
					task.status = DownloadStatus.PAUSE;
					runningIds.remove(task.resourceId);
					stopOnExecutor(task);
				}
			}

			listener.onIndexChanged(pid);
			startNextWaiting();
		}
	}

	@Override
	public void deleteGroup(final int pid) {

		final DownloadTask colTask = collectionTasks.get(pid);
		List<DownloadTask> colMbx = groupsByParent.get(pid);

		SparseIntArray colIdMap = new SparseIntArray();
		if (colTask != null) {
			colIdMap.put(colTask.resourceId, pid);
		}
		for (DownloadTask task : colMbx) {
			int ref = refCounts.get(task.resourceId);
			refCounts.put(task.resourceId, --ref);
			if (ref <= 0) {
				tasksById.remove(task.resourceId);
				DownloadExecutor executor = selectExecutor(task);
				if (executor != null) {
					executor.deleteTask(task);
				}
			}
			// Every child row is deleted, even when its file is kept for another collection.
			colIdMap.put(task.resourceId, pid);
			runningIds.remove(task.resourceId);
		}

		collectionTasks.remove(pid);
		groupsByParent.remove(pid);

		if (colTask != null) {

			List<DownloadTask> colParentMbx = groupsByParent.get(colTask.parentId);
			if (colParentMbx != null) {
				ListUtils.removeIf(colParentMbx, new Predicate<DownloadTask>() {

					@Override
					public boolean test(DownloadTask t1) {
						return t1.resourceId == colTask.resourceId;
					}
				});
			}
		}

		listener.onTaskRemoved(pid);

		if (colIdMap.size() > 0) {
			DownloadDbManager.getInstance().deleteResources(colIdMap);
		}
		startNextWaiting();

		notifyCounts();
	}

	@Override
	public List<DownloadTask> getGroup(final int pid) {
		return groupsByParent.get(pid);
	}

	@Override
	public SparseArray<DownloadTask> getTasks() {
		// Returns the live map, not a snapshot.
		return tasksById;
	}

	private void startFirstWaiting(int pid) {
		List<DownloadTask> colMbx = groupsByParent.get(pid);
		if (colMbx != null) {
			FirstPendingFinder finder = new FirstPendingFinder();
			ListUtils.forEach(colMbx, finder, true);
			if (finder.firstPending != null) {
				startTask(finder.firstPending);
			}
		}
	}

	// Picks the first unfinished task when nothing is running and queues the rest as waiting.
	private class FirstPendingFinder implements Consumer<DownloadTask> {

		/**
		 * The task to start, or null when a task was already running or none is unfinished.
		 */
		public DownloadTask firstPending = null;
		/**
		 * Seeded from hasRunningTasks: with a task already running nothing is picked, and every
		 * unfinished child becomes WAITING. Example: for [done, A paused, B paused] with nothing
		 * running, A is picked and B becomes WAITING.
		 */
		private boolean hasRunning = false;

		FirstPendingFinder() {
			hasRunning = hasRunningTasks();
		}

		@Override
		public DownloadTask accept(DownloadTask t1, Object p2) {
			if (t1.status != DownloadStatus.COMPELETED) {
				if (!hasRunning) {
					firstPending = (DownloadTask) t1;
					hasRunning = true;
				} else {
					t1.status = DownloadStatus.WAITING;
				}
			}
			return null;
		}
	}

	private DownloadTask getTask(int id) {
		return tasksById.get(id);
	}

	/**
	 * Prefers a WAITING sibling under the finished task's parent, and falls back to any
	 * collection's waiting task.
	 */
	private void startNextInGroup(final DownloadTask finished) {

		if (!hasRunningTasks()) {
			DownloadTask task = findWaitingInGroup(finished.parentId);
			if (task != null) {
				startTask(task);
			} else {
				startNextWaiting();
			}
		}
	}

	/**
	 * At most one task is started: the first WAITING child of the lowest-keyed collection that has
	 * one.
	 */
	private void startNextWaiting() {
		if (!hasRunningTasks()) {

			for (int i = 0; i < collectionTasks.size(); ++i) {
				DownloadTask col = collectionTasks.valueAt(i);
				DownloadTask task = findWaitingInGroup(col.resourceId);
				if (task != null) {
					startTask(task);
					break;
				}
			}
		}
	}

	/**
	 * On a mobile network without mIsCan3GDload, a dialog asks first: cancel leaves the task as it
	 * was, continue sets the flag for later starts and then starts the task. runningIds changes
	 * only once doStartTask runs.
	 */
	private void startTask(final DownloadTask task) {
		if (task != null && runningIds != null) {
			if (!AppState.MobileSettings.mIsCan3GDload && ClickGuard.isMobileNetwork()) {
				DuoDialog
						.create(MainActivity.Instance, R.id.common_dialog)
						.show("网络提示",
								"当前正在使用2G/3G/4G网络,继续下载可能产生流量费用（建议在WIFI环境下载）,是否继续下载？",
								new DialogButton[] {
										new DialogButton("取消", new View.OnClickListener() {
											@Override
											public void onClick(View view) {
											}
										}),
										new DialogButton("继续下载", new View.OnClickListener() {
											@Override
											public void onClick(View view) {
												AppState.MobileSettings.mIsCan3GDload = true;
												doStartTask(task);
											}
										}) });
			} else {
				doStartTask(task);
			}
		}
	}

	/**
	 * Puts the id in runningIds before the executor call, so the gate is closed for any start
	 * attempted meanwhile.
	 */
	private void doStartTask(DownloadTask task) {
		Logger.debug("dl_dev", "realStart__" + task.title);
		DownloadExecutor executor = selectExecutor(task);
		if (!runningIds.contains(task.resourceId)) {
			runningIds.add(task.resourceId);
		}
		if (executor != null) {

			if (ClickGuard.isMobileNetwork()) {
				ToastUtils.showLong("当前正在使用2G/3G/4G网络,请注意流量，以免产生额外费用");
			}
			// Progress and status come back through listener.
			executor.resumeTask(task);
		}
	}

	/**
	 * Returns the first WAITING child in list order, skipping nulls, or null.
	 */
	private DownloadTask findWaitingInGroup(int pid) {

		List<DownloadTask> colMbx = groupsByParent.get(pid);
		if (colMbx != null) {
			for (DownloadTask task : colMbx) {
				if (task != null) {
					if (task.status == DownloadStatus.WAITING) {
						return task;
					}
				}
			}
		}
		return null;
	}

	private boolean hasRunningTasks() {
		return !runningIds.isEmpty();
	}

	/**
	 * The first call builds the instance, wires the agents and loads the stored tasks.
	 */
	public static DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
			instance.init();
		}
		return instance;
	}

	/**
	 * The listeners are attached before loadTasks hands the stored tasks to the agents.
	 */
	private void init() {
		youkuDownloader = new YoukuDownloadAgent();
		youkuDownloader.setListener(listener);
		youkuDownloader.registerListener();

		melnodexDownloader = new DuoDownloadAgent();
		melnodexDownloader.setListener(listener);

		loadTasks();
		// Cleared after loading, so no loaded task counts as running.
		runningIds.clear();
	}

	/**
	 * Used when a failure arrives with no network: every WAITING, PREPARING or DOWNLODING task
	 * becomes FAILED and every slot is freed. Nothing is left WAITING, so nothing restarts by
	 * itself.
	 */
	private void failAll(int pid) {
		lastFailure = pid;
		for (int i = 0; i < tasksById.size(); ++i) {
			DownloadTask tmp = tasksById.valueAt(i);
			if (tmp != null) {
				if (tmp.status == DownloadStatus.WAITING || tmp.status == DownloadStatus.PREPARING
						|| tmp.status == DownloadStatus.DOWNLODING) {
					tmp.status = DownloadStatus.FAILED;
				}
			}
		}
		runningIds.clear();

		listener.onIndexChanged(-100);
	}

	/**
	 * For each stored row: a playable task goes to the agent list that matches selectExecutor, is
	 * reset to PAUSE unless completed, and is registered and ref-counted once per row; a Col row
	 * becomes a collection; every row is filed under its parentId.
	 */
	private void loadTasks() {
		DownloadDbManager.getInstance().queryAll("download_table", new ResultCallback<List<DownloadTask>>() {

			@Override
			public void onResult(List<DownloadTask> ds) {

				List<DownloadTask> youkuTasks = new ArrayList<DownloadTask>();
				List<DownloadTask> melnodexTasks = new ArrayList<DownloadTask>();

				for (DownloadTask task : ds) {
					if (MediaType.isPlayable(task.resourceType)) {
						if (task.source == SourceType.Youku && StringUtils.isEmpty(task.downloadUrl)) {
							youkuTasks.add(task);
						} else if (task.source == SourceType.Melnodex || task.source == SourceType.Youku) {
							melnodexTasks.add(task);
						}
						if (task.status != DownloadStatus.COMPELETED) {
							task.status = DownloadStatus.PAUSE;
						}
						tasksById.append(task.resourceId, task);

						int ref = refCounts.get(task.resourceId);
						++ref;
						refCounts.put(task.resourceId, ref);

					}
					if (MediaType.Col == task.resourceType) {
						collectionTasks.append(task.resourceId, task);
					}

					List<DownloadTask> colMbx = groupsByParent.get(task.parentId);
					if (colMbx == null) {
						colMbx = new ArrayList<DownloadTask>();
						colMbx.add(task);
						groupsByParent.append(task.parentId, colMbx);
					} else {
						colMbx.add(task);
					}
				}
				youkuDownloader.loadTasks(youkuTasks);
				melnodexDownloader.loadTasks(melnodexTasks);
				notifyCounts();
			}

			// On failure the registry stays empty and no counts are sent.
			@Override
			public void onError(String msg) {

			}
		});
	}

	/**
	 * COMPELETED, PAUSE and FAILED are persisted. COMPELETED and PAUSE free the slot; FAILED fails
	 * every task when the network is down and otherwise frees only this slot; DOWNLODING marks the
	 * task as running. Each non-null task's status is then forwarded to observers.
	 */
	private void onStateChanged(DownloadTask task, DownloadStatus status) {
		if (task != null && (status == DownloadStatus.COMPELETED || status == DownloadStatus.PAUSE
				|| status == DownloadStatus.FAILED)) {
			// Stored as reported: a progress event handled meanwhile may have set the row back to
			// DOWNLODING.
			task.status = status;
			DownloadDbManager.getInstance().updateResource(DbHelper.TABLE_DLOAD, task);
		}
		switch (status) {
		case COMPELETED:
		case PAUSE:
			// A null task reaches releaseTask, which clears every running id and restarts
			// scheduling.
			releaseTask(task);
			break;

		case FAILED: {
			if (!ClickGuard.isNetworkAvailable()) {
				failAll(task.parentId);
			} else {
				releaseTask(task);
			}
		}
			break;
		case DOWNLODING: {
			if (task != null)
				if (!runningIds.contains(task.resourceId)) {
					runningIds.add(task.resourceId);
				}
		}
			break;

		default:
			break;
		}
		if (task != null) {

			final DownloadTask t = task;
			final DownloadStatus s = status;
			EventBus.getInstance().post(EventType.OBSERVER_DOWNLOAD, new EventCallback<ProgressListener>() {
				@Override
				public void call() {
					observer.onTaskStatusChanged(t, s);
				}
			});
		}
	}

	/**
	 * Counts the tasks that are not COMPELETED and sends the counts only when they change.
	 * Example: 5 tasks with 2 completed send (5, 3); a second call with no change sends nothing.
	 */
	public void notifyCounts() {

		int unfinished = 0;
		for (int i = 0; i < tasksById.size(); ++i) {
			DownloadTask task = tasksById.valueAt(i);
			if (task.status != DownloadStatus.COMPELETED) {
				++unfinished;
			}
		}

		if (totalCount != tasksById.size() || unfinishedCount != unfinished) {
			totalCount = tasksById.size();
			unfinishedCount = unfinished;
			listener.onRangeChanged(totalCount, unfinishedCount);
		}
	}

	/**
	 * With a task, frees its slot and prefers a sibling next; with null, frees every slot and
	 * scans all collections.
	 */
	private void releaseTask(DownloadTask task) {
		if (task != null) {
			runningIds.remove(task.resourceId);
			startNextInGroup(task);
		} else {
			runningIds.clear();
			startNextWaiting();
		}

		notifyCounts();
	}

	/**
	 * The cached value from the last notifyCounts, not a fresh count.
	 */
	public int getTaskCount() {
		return unfinishedCount;
	}

	/**
	 * The finished file: the task's alias once set, else
	 * download/video/&lt;resourceId&gt;-&lt;totalBytes&gt;.&lt;format&gt;.
	 */
	public static String getLocalPath(DownloadTask task) {
		if (!StringUtils.isEmpty(task.localPath)) {
			return task.localPath;
		}
		// totalBytes is part of the name: resourceId 42 with 1000 bytes gives
		// <dir>/42-1000.<format>.
		return StoragePaths.getDir(StoragePaths.DIR_MVDOWNLOAD) + "/" + task.resourceId + "-" + task.totalBytes
				+ "." + task.getFormat();
	}

	/** Where the file grows until it is complete. */
	public static String getTempPath(DownloadTask task) {
		if (!StringUtils.isEmpty(task.tempPath)) {
			return task.tempPath;
		}
		// Without a stored tempPath, the local path plus ".tmp".
		return getLocalPath(task) + ".tmp";
	}

	@Override
	public DownloadTask getTaskById(int resid) {
		return tasksById.get(resid);
	}

	@Override
	public void stopAll() {
		youkuDownloader.pauseQueuedTasks();
	}

	@Override
	public boolean isCompleted(int resourceId) {
		DownloadTask task = getTaskById(resourceId);
		return task != null && task.status == DownloadStatus.COMPELETED;
	}

	@Override
	public boolean checkTaskFile(int id) {
		DownloadTask task = getTask(id);
		boolean isValid = false;
		if (task != null) {
			DownloadExecutor executor = selectExecutor(task);
			if (executor != null) {
				isValid = executor.isTaskCompleted(task);
			}

			if (!isValid) {
				markFailed(task);
			}
		}
		return isValid;
	}

	@Override
	public Uri getLocalUri(int id) {
		DownloadTask task = getTask(id);
		if (task == null) {
			return null;
		}
		DownloadExecutor executor = selectExecutor(task);
		boolean isValid = false;
		if (executor != null) {
			isValid = executor.isTaskCompleted(task);
		}

		String localPath = DownloadManager.getLocalPath(task);

		if (isValid && !StringUtils.isEmpty(localPath)) {
			File localFile = new File(localPath);
			if (localFile.exists()) {
				return Uri.fromFile(localFile);
			}
		}
		return null;
	}

	/**
	 * Changes the status only in memory, without persisting it or touching runningIds; observers
	 * get it via postSticky rather than post.
	 */
	private void markFailed(DownloadTask task) {
		task.status = DownloadStatus.FAILED;
		final DownloadTask t = task;
		EventBus.getInstance().postSticky(EventType.OBSERVER_DOWNLOAD, new EventCallback<ProgressListener>() {
			@Override
			public void call() {
				observer.onTaskStatusChanged(t, DownloadStatus.FAILED);
			}
		});
	}
}
