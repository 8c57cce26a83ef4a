/*
 * Picks a concrete downloader per call from the URL's protocol via
 * NetworkManager.createDownloader, copies this object's listeners onto it, and relays its stream
 * events to the DownloadHandler set by setDownloadHandler. Each download or upload replaces the
 * delegate, and getState and getContentType report the latest one; synchronized download and
 * upload serialize calls on one instance.
 */
package com.melnodex.oldboy.net.client;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import com.melnodex.app.log.Logger;

public class DispatchingDownloader extends BaseDownloader {

	protected BaseDownloader delegate = null;

	protected DownloadHandler downloadHandler = null;

	@Override
	public boolean isReady() {
		if (delegate!=null) {
			return delegate.isReady();
		}
		return true;
	}

	/**
	 * Overloads fill in start 0 and end -1, which reach the delegate unchanged.
	 */
	public int download(String url) throws IOException, Exception {
		return download(url, 0, -1);
	}

	public int download(String url, long start) throws IOException, Exception {
		return download(url, start, -1);
	}

	@Override
	public synchronized int download(String url, long start, long end)
			throws IOException, Exception {
		// A malformed URL or a failure creating the delegate propagates to the caller here,
		// whereas upload records it in NetStatus.EXCEPTION.
		URL u = new URL(url);
		delegate = (BaseDownloader) NetworkManager.createDownloader(u
				.getProtocol());
		
		// Listeners are copied at call time, so ones set on this object later do not reach a
		// running delegate.
		delegate.setProgressCallback(this.progressCallback);
		delegate.setStateListener(this.stateListener);
		delegate.setProgressListener(this.progressListener);
		
		delegate.setStreamHandler(new ForwardingHandler());
		int ret = delegate.download(url, start, end);

		return ret;
	}
	
	@Override
	public int getState() {
		// Before the first download or upload this reads PS_UNINITLIZED, even though the base
		// constructor set PS_INITILIZED.
		return delegate == null ? PS_UNINITLIZED : delegate.getState();
	}
	
	@Override
	protected void setState(int state) { }
	
	public int upload(String url, byte[] bytes) throws IOException, Exception {
		return upload(url,bytes,null);
	}
	
	@Override
	public synchronized int upload(String url, byte[] bytes, String contentType)
		throws IOException, Exception
	{
		URL u;
		try {
			u = new URL(url);
		} catch (MalformedURLException e) {
			NetStatus.EXCEPTION = e;
			throw new IllegalArgumentException("url not valid");
		}
		
		try {
			delegate = (BaseDownloader) NetworkManager.createDownloader(u.getProtocol());
		} catch (Exception e) {
			Logger.error(e);
			NetStatus.EXCEPTION = e;
			// Delegate creation failure is reported as -1 instead of an exception.
			return -1;
		}
		
		if (bytes==null) {
			bytes = new byte[0];
		}
		
		delegate.setProgressCallback(this.progressCallback);
		delegate.setStateListener(this.stateListener);
		delegate.setProgressListener(this.progressListener);
		delegate.setStreamHandler(new ForwardingHandler());
		int ret = delegate.upload(url, bytes, contentType);
		
		return ret;
	}

	public void setDownloadHandler(DownloadHandler handler) {
		this.downloadHandler = handler;
	}
	
	@Override
	public String getContentType() {
		return delegate==null ? null : delegate.getContentType();
	}

	private class ForwardingHandler implements StreamHandler {

		@Override
		public boolean onStart(String url, int sc, int dType) {
			// The handler is read at each event, so with none set events are accepted and ignored;
			// the url argument is not passed on.
			return downloadHandler != null ? downloadHandler.onStart(sc, dType) : true;
		}

		@Override
		public boolean onData(byte[] data, int offset, int len) {
			return downloadHandler != null ? downloadHandler.onData(data, offset, len)
					: true;
		}

		@Override
		public void onComplete(int state, int mp4boxRet) throws IOException ,Exception{
			if (downloadHandler != null) {
				downloadHandler.onComplete(state, mp4boxRet);
			}
		}
	}	
}
