package com.melnodex.oldboy.model;

/**
 * Adds paging and position fields; copyOf does not keep them because it always builds a plain
 * DownloadTask.
 */
public class ExtendedDownloadTask extends DownloadTask{
	public int pageCount;
	public int totalPages;
	public int lastPosition;
}
