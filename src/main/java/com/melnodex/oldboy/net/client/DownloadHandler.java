/*
 * Receives one transfer's events: onStart, then data chunks, then onComplete with its final state.
 */
package com.melnodex.oldboy.net.client;

import java.io.IOException;

public interface DownloadHandler {

	public boolean onStart(int sc, int dType);

	public boolean onData(byte[] data, int offset, int len);
	
	public void onComplete(int state, int mp4boxRet) throws IOException, Exception;
}
