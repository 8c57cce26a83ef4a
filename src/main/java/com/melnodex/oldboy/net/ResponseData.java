/*
 * Mutable result of one request, filled field by field; toString shows only xmlFile and connRet.
 */
package com.melnodex.oldboy.net;

import java.io.File;

public class ResponseData {
	public String body;
	public File xmlFile;
	public int connRet;

	public String url;
    public String tag;
	public boolean fromCache;
	public boolean success;

	@Override
	public String toString() {
		return "mXmlFile: " + xmlFile + "; connRet: " + connRet;
	}
}
