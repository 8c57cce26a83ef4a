/*
 * Unchecked exception thrown by createDownloader for any schema other than http; each constructor
 * passes straight to RuntimeException.
 */
package com.melnodex.oldboy.net.client;

public class SchemaException extends RuntimeException {
	public SchemaException() {
	}

	public SchemaException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public SchemaException(String detailMessage) {
		super(detailMessage);
	}

	public SchemaException(Throwable throwable) {
		super(throwable);
	}
}
