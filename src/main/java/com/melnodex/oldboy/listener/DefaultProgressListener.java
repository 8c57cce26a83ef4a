/*
 * Provides a do-nothing body for each of the six ProgressListener callbacks, so a subclass
 * overrides only the size, progress, status, removal, index or range events it needs.
 */
package com.melnodex.oldboy.listener;

import com.melnodex.oldboy.download.DownloadStatus;
import com.melnodex.oldboy.model.DownloadTask;

public class DefaultProgressListener implements ProgressListener{
	@Override
	public void onTaskSize(DownloadTask task, long l) {
		
	}

	@Override
	public void onTaskProgress(DownloadTask task, int i) {
		
	}

	@Override
	public void onTaskStatusChanged(DownloadTask task, DownloadStatus status) {
		
	}

	@Override
	public void onIndexChanged(int index) {
		
	}

	@Override
	public void onTaskRemoved(int taskId) {
	}

	@Override
	public void onRangeChanged(final int startIndex, final int endIndex) {
	}
}
