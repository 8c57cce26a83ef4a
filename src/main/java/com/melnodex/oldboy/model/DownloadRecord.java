/*
 * Mutable holder for one download's stored state: location, name, sizes, status, progress,
 * signature, format, source URL, retry count and error code. The full constructor assigns each
 * argument to its field; the no-argument one leaves numbers at zero, strings null and remark
 * empty.
 */
package com.melnodex.oldboy.model;

public class DownloadRecord {
	public int rid;
	public String directory;
	public String name; 
	public int tableId;
	public long fileLength;
	public long downloadedLength; 
	public int status;
	public String sig;
	public int progress;
	public String format;
	public String sourceUrl;
	public int retryCount;
	public int errorCode;	
	public String remark = "";

	
	public DownloadRecord(){
		
	}
	
	/**
	 * The id argument fills rid, and the int lengths widen into the long fileLength and
	 * downloadedLength fields.
	 */
	public DownloadRecord(int tableId, int id, String directory, String name, int status,
			int filelength, int downlength, String sig, int progress, String format,
			String sourceUrl, int retryCount, int errorCode){
		this.tableId = tableId;
		this.rid = id;
		this.directory = directory;
		this.name = name;
		this.status = status;
		this.fileLength = filelength;
		this.downloadedLength = downlength;
		this.sig = sig;
		this.progress = progress;
		this.format = format;
		this.sourceUrl = sourceUrl;
		this.retryCount = retryCount;
		this.errorCode = errorCode;		
	}
	
	/**
	 * Logging text covering identity, location, size, status, signature, format and progress;
	 * sourceUrl, retryCount, errorCode and remark are left out.
	 */
	public String toString() {
		return "rid = " + this.rid + "; tableId = " + this.tableId + "; directory = " + this.directory
				+ "; name = " + this.name + "; status = " + this.status + 
				"; filelength = " + this.fileLength + 
				"; downlength = " +	this.downloadedLength +
				"; sig = " + this.sig +
				"; format = " + this.format +
				"; progress = " + this.progress +";" ;
	}
	
}
