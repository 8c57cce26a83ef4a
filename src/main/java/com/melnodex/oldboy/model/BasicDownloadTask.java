/*
 * Adds nothing to DownloadTask; it is a distinct subtype with the same fields and behavior.
 */
package com.melnodex.oldboy.model;

public class BasicDownloadTask extends DownloadTask{
	
}
