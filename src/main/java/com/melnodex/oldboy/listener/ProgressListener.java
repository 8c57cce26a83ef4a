/*
 * Download task notifications: total size, progress and status changes per task, removal by task
 * id, and changes of a start/end index range or a single index.
 */
package com.melnodex.oldboy.listener;

import com.melnodex.oldboy.download.DownloadStatus;
import com.melnodex.oldboy.message.MessageTag;
import com.melnodex.oldboy.model.DownloadTask;

public interface ProgressListener extends MessageTag{
	void onTaskRemoved(int taskId);
	void onTaskSize(DownloadTask task, long l );
	void onTaskProgress(final DownloadTask task, final int progress);
	void onTaskStatusChanged(final DownloadTask task, final DownloadStatus status);
	void onRangeChanged(final int startIndex, final int endIndex);
	void onIndexChanged(final int index);
}
