/*
 * Collects a download body in memory and hands it to a BytesCallback when the transfer ends.
 * onStart makes a fresh buffer, onData appends each chunk, and onComplete passes the bytes on only
 * when state is 0, then drops the buffer.
 */
package com.melnodex.oldboy.net;

import java.io.ByteArrayOutputStream;

import com.melnodex.oldboy.net.client.DefaultDownloadHandler;

public class ByteArrayResponseListener extends DefaultDownloadHandler {
	public interface BytesCallback {
		public void onBytes(byte[] bytes) throws Exception;
	}

	private static final int BUFFER_SIZE = 2048;
	private ByteArrayOutputStream buffer = null;
	private BytesCallback callback = null;

	public ByteArrayResponseListener() {
		this(null);
	}

	public ByteArrayResponseListener(BytesCallback cb) {
		setCallback(cb);
	}

	public void setCallback(BytesCallback cb) {
		callback = cb;
	}

	@Override
	public void onComplete(int state, int mp4boxRet) throws Exception{
		if (buffer != null) {
			buffer.close();
		}

		if (state == 0) {
			if (callback != null) {
				byte[] bytes = buffer.toByteArray(); // 可能抛出OutOfMemoryError
				// Exceptions thrown by the callback propagate out of onComplete.
				callback.onBytes(bytes);
			}
		}

		buffer = null;
	}

	@Override
	public boolean onData(byte[] data, int offset, int length) {
		// Chunks arriving outside an onStart/onComplete pair are dropped.
		if (buffer != null) {
			buffer.write(data, offset, length);
		}

		return true;
	}

	@Override
	public boolean onStart(int sc, int dType) {
		buffer = new ByteArrayOutputStream(BUFFER_SIZE);
		return true;
	}
}
