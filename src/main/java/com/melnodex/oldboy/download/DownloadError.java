/*
 * Named failure reasons a download can end with, one constant per kind of error.
 */
package com.melnodex.oldboy.download;

public enum DownloadError {

	NETWORK_DISCONNECTED, 
	UNKOWN_FILE_LENGTH, 
	PROTOCOL_ERROR, 
	URL_GET_ERROR, 
	URL_PARSE_ERROR, 
	OPEN_CONNECTION_ERROR, 
	DOWNLOAD_WEB_ERROR, 
	FILE_IO_ERROR, 
	DOWNLOAD_IO_ERROR,
	GET_NETSTREAM_ERROR,
	FILE_NOT_FOUND,
	PARAM_ERROR,
	NOT_ENOUGH_SPACE,
	NET_ERROR_404,
	
	LIMITED;
}
