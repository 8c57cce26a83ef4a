/*
 * Buffers a transfer's bytes in memory and gives them to a BytesCallback when the transfer ends
 * with state 0, like ByteArrayResponseListener but never letting exceptions out of onComplete.
 */
package com.melnodex.oldboy.net.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ByteArrayDownloader extends DefaultDownloadHandler {
	public interface BytesCallback {
		public void onBytes(byte[] bytes) throws Exception;
	}

	private static final int BUFFER_SIZE = 2048;
	private ByteArrayOutputStream buffer = null;
	private BytesCallback callback = null;

	public ByteArrayDownloader() {
		this(null);
	}
	
	public ByteArrayDownloader(BytesCallback cb) {
		setCallback(cb);
	}
	
	public void setCallback(BytesCallback cb) {
		callback = cb;
	}

	@Override
	public void onComplete(int state, int mp4boxRet) {
		if (buffer!=null) {
			try {
				buffer.close();
			} catch (IOException e) {
				// A failed close returns early, skipping the callback and leaving the buffer in
				// place.
				return;
			}
			
			if (state == 0) {
				if (callback != null) {
					byte[] bytes = buffer.toByteArray();
					try {
						callback.onBytes(bytes);
					} catch (Exception e) {
						// Callback failures are printed and swallowed, so the buffer is still
						// cleared afterwards.
						e.printStackTrace();
					}
				}
			}

			buffer = null;
		}
	}

	@Override
	public boolean onData(byte[] data, int offset, int length) {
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
