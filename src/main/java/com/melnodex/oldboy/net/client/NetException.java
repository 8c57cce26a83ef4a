/*
 * Unchecked exception for network-client failures; createDownloader throws it when no sensor has
 * been set.
 */
package com.melnodex.oldboy.net.client;

public class NetException extends RuntimeException {

	private static final long serialVersionUID = -1150228831418926439L;

	public NetException() {
		super();
	}

	public NetException(String detailMessage) {
		super(detailMessage);
	}

	public NetException(Throwable throwable) {
		super(throwable);
	}

	public NetException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
