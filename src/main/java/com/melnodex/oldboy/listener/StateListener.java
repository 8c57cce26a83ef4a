/*
 * Reports a download task starting and stopping, passing the task itself.
 */
package com.melnodex.oldboy.listener;

import com.melnodex.oldboy.message.MessageTag;
import com.melnodex.oldboy.model.DownloadTask;

public interface StateListener extends MessageTag {
	void onTaskStarted(final DownloadTask task);
	void onTaskStopped(final DownloadTask task);
}
