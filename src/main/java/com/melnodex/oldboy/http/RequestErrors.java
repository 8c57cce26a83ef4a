/*
 * Holds integer codes for request outcomes, zero for success and negatives for failures. Also
 * holds a static slot for the last exception and two helpers that render it as text.
 */
package com.melnodex.oldboy.http;

import java.io.PrintWriter;
import java.io.StringWriter;

public class RequestErrors {

    /** 访问成功 */
    public static final int SUCCESS = 0;
    /** 未知错误 */
    public static final int UNKNOWN = -1;

    /** 连接超时(服务端) */
    public static final int CONNECT_TIMEOUT_FOR_CONN = -2;

    /** 404错误 */
    public static final int NOT_FOUND_404 = -3;

    /** 连接超时(网络IO) */
    public static final int CONNECT_TIMEOUT_FOR_IO_ERROR = -4;

    /** 取消操作 */
    public static final int CANCEL = -5;

    /** 请求截断(无可用网络) */
    public static final int NO_AVALIABLE_NETWORK_BEFORE_CONN = -6;

    /** 域名解析无效 */
    public static final int HOST_NAME_RESOLVE_ERROR = -7;

    /** 解压错误 */
    public static final int UNCOMPRESS_ERROR = -8;

    /** 获取URL连接错误 */
    public static final int OPEN_CONN_ERROR = -9;

    /** 连接错误 */
    public static final int CONNECT_ERROR = -10;

    /**
     * A single shared static, not tied to any request; each assignment replaces the previous
     * value, and both helpers read whatever is current.
     */
    public static Exception EXCEPTION = null;

    /**
     * Returns an empty string when EXCEPTION is null; otherwise returns the full stack trace
     * prefixed with EXCEPTION=.
     */
    public static String getStackTraceText() {
        String text = "";
        if (EXCEPTION != null) {
            StringWriter writer = new StringWriter();
            PrintWriter pw = new PrintWriter(writer);
            EXCEPTION.printStackTrace(pw);
            text = "EXCEPTION=" + writer.toString();
        }
        return text;
    }

    public static String getExceptionMessage() {
        return EXCEPTION == null ? "" : EXCEPTION.toString();
    }

}
