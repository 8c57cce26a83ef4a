package com.melnodex.oldboy.net.client;

import java.io.IOException;

public interface Downloader {

	/**
	 * 
	 * @param url
	 * @param bytesFrom
	 * @param bytesEnd
	 * @return {@link NetStatus}
	 */
	public int download(String url, long bytesFrom, long bytesEnd) throws IOException, Exception;
	
	/**
	 * Result is also a NetStatus code.
	 */
	public int upload(String url, byte[] content, String contentType) throws IOException, Exception;
	/**
	 * when the target address is reachable
	 * @return true otherwise not
	 */
	public boolean isReady();
}
