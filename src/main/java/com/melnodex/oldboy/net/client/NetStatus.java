/*
 * Holds the integer result codes that a download returns, where SUCCESS is 0 and failures are
 * negative, plus a static slot for the last exception. The two getters format EXCEPTION and return
 * an empty string while it is null.
 */
package com.melnodex.oldboy.net.client;

import java.io.PrintWriter;
import java.io.StringWriter;

public class NetStatus {
	//以下表示下载某个文件的最终结果
	public static final int UNKNOWN = -1;
	public static final int SUCCESS = 0;
	//第一部分 - 连接之前出现的异常
	//当下载文件的时候，网络无效，取消下载
	public static final int NO_AVALIABLE_NETWORK_BEFORE_CONN = -6;
	//第二部分 - 打开连接的时候出现的异常
	//当连接超时的时候
	public static final int CONNECT_TIMEOUT_FOR_CONN = -2;	
	//当解析主机名称出错的时候
	public static final int HOST_NAME_RESOLVE_ERROR = -7;
	//当出现404错误的时候
	public static final int NOT_FOUND_404 = -3;
	//当打开http连接出错的时候
	public static final int OPEN_CONN_ERROR = -9;
	//第三部分 - 下载出现的异常
	//当解压下载的数据失败的时候
	public static final int UNCOMPRESS_ERROR = -8;
	//当下载过程中出现IO异常的时候
	public static final int CONNECT_TIMEOUT_FOR_IO_ERROR = -4;	
	//当下载的连接出现异常的时候
	public static final int CONNECT_ERROR = -10;		
	//当用户取消下载的时候
	public static final int CANCEL = -5;
	//本次下载出现的exception
	public static Exception EXCEPTION = null;
	
	/**
	 * EXCEPTION is one static field shared by every caller, so the text reflects whatever was
	 * assigned last.
	 */
	public static String getExceptionStackTrace() {
		String exception = "";
		if (EXCEPTION != null) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			EXCEPTION.printStackTrace(pw);
			// The PrintWriter writes the full trace into sw, and the prefix labels it.
			exception = "EXCEPTION=" + sw.toString();
		}
		return exception;
	}
	
	public static String getExceptionMessage() {
		String exception = "";
		if (EXCEPTION != null) {
			exception = EXCEPTION.toString();
		}
		return exception;
	}
}
