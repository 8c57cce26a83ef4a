/*
 * Shared base for downloaders: holds a lifecycle state plus the state listener, stream handler and
 * two progress hooks that subclasses use during a transfer. State reads and writes are
 * synchronized on the instance, and the constructor moves state from PS_UNINITLIZED to
 * PS_INITILIZED.
 */
package com.melnodex.oldboy.net.client;

import java.io.IOException;

public abstract class BaseDownloader 
	implements Downloader
{	
	/**
	 * The constants are ordered so isConnected can test getState() >= PS_CONNECTED; PS_CONNECTED
	 * and PS_IOACCESS both count as connected, the others do not.
	 */
	public static final int PS_CONNECTED = 2;
	public static final int PS_CONNECTING = 1;
	public static final int PS_INITILIZED = 0;
	public static final int PS_IOACCESS = 3;
	public static final int PS_UNINITLIZED = -1;
	
	protected int state = PS_UNINITLIZED;
		
	public static interface StateListener {
		void onOpen(BaseDownloader dl);
		void onClose(BaseDownloader dl);
	}
	protected StateListener stateListener = null;
	
	public static interface StreamHandler {
		boolean onStart(String url, int httpcode, int filelen);
		boolean onData(byte[] bytes, int offset, int len);
		void onComplete(int state, int mp4boxRet) throws IOException, Exception;
	}
	protected StreamHandler streamHandler = null;
	
	public static interface ProgressListener {
		public void onProgress(BaseDownloader downloader, int total, int current);
	}
	
	protected ProgressListener progressListener = null;

	/**
	 * Same signature as ProgressListener; both are held separately and DispatchingDownloader
	 * passes both on.
	 */
	public static interface ProgressCallback {
		public void onProgress(BaseDownloader downloader, int total, int current);
	}
	
	protected ProgressCallback progressCallback = null;
	
	public BaseDownloader() {
		state = PS_INITILIZED;
	}
	
	protected synchronized void setState(int state) {
		this.state = state;
	}
	
	public synchronized int getState() {
		return state;
	}
	
	abstract public String getContentType();
	
	public boolean isConnected() {
		return this.getState() >= PS_CONNECTED;
	}
	
	public  void setStateListener(StateListener listener) {
		this.stateListener = listener;
	}
	
	/**
	 * Protected, so only subclasses and this package can install it; DispatchingDownloader
	 * attaches its forwarder here.
	 */
	protected  void setStreamHandler(StreamHandler handler) {
		this.streamHandler = handler;
	}
	
	public  void setProgressListener(ProgressListener listener) {
		this.progressListener = listener;
	}
	
	public  void setProgressCallback(ProgressCallback cb) {
		this.progressCallback = cb;
	}

}
