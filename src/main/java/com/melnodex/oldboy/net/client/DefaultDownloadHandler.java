/*
 * No-op DownloadHandler that accepts every start and chunk, so subclasses override only the events
 * they need.
 */
package com.melnodex.oldboy.net.client;

public class DefaultDownloadHandler implements DownloadHandler {
	/**
	 * Do nothing
	 */
	@Override
	public void onComplete(int state, int mp4boxRet) throws Exception{
		
	}

	@Override
	public boolean onData(byte[] data, int offset, int len) {
		return true;
	}

	@Override
	public boolean onStart(int sc, int dType) {
		return true;
	}

}
