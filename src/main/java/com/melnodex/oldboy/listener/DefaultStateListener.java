/*
 * Ignores both task start and task stop notifications; subclasses override whichever of the two
 * they need.
 */
package com.melnodex.oldboy.listener;

import com.melnodex.oldboy.model.DownloadTask;

public class DefaultStateListener implements StateListener{
	@Override
	public void onTaskStopped(DownloadTask task) {
		
	}

	@Override
	public void onTaskStarted(DownloadTask task) {
		
	}
	
}
