/*
 * Builds HttpURLConnection objects for a URL, optionally through an HTTP proxy and with a
 * byte-range header. Creation is retried up to CONNECT_TRY times. The two shorter overloads
 * delegate with rangeStart 0, which adds no range header. The returned connection is configured
 * but not yet connected, and it is null if every attempt threw.
 */
package com.melnodex.oldboy.net.client;

import com.melnodex.app.log.Logger;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

public class HttpUtil {	
	private static final String TAG = "HttpUtil";
	public static final byte [] CRLF = {'\r','\n'};
	public static final int CONNECT_TRY = 3;	
	//连接超时
	public static int SOCKET_CONNECT_TIMEOUT = 15000;
	//收数据超时
	public static int SOCKET_READ_TIMEOUT = 30000;
	
    public static HttpURLConnection openConnection(String url) {
    	return openConnection(url, 0, null);
    }
       
    public static HttpURLConnection openConnection(String url,InetSocketAddress proxy) {    	
    	return openConnection(url, 0, proxy);
    }
    
    //http 请求，失败时最多重试 CONNECT_TRY 次
    public static HttpURLConnection openConnection(String url,long rangeStart,InetSocketAddress proxy){
    	if (url == null) {
			throw new NullPointerException("parameter url is null!");
		}
    	
    	HttpURLConnection httpConn = null;
    	URL site = null;

		// The loop stops after the first attempt that completes without an exception. A malformed
		// URL fails the same way on each pass, so it yields null after three tries.
		for (int i = 0; i < CONNECT_TRY && httpConn == null; i++) {
			try {
				site = new URL(url);
				if (proxy == null) {
					Logger.d(TAG, "proxy null");
					httpConn = (HttpURLConnection) site.openConnection();
				} else {
					Logger.d(TAG, "proxy: " + proxy);
					httpConn = (HttpURLConnection)site.openConnection(new Proxy(Proxy.Type.HTTP, proxy));
					httpConn.setDoInput(true);
				}
				// Only a positive start sends a header. For example, 1024 gives "bytes=1024-",
				// which asks for byte 1024 through the end; 0 requests the whole resource.
				if(rangeStart>0)
					httpConn.setRequestProperty("RANGE", "bytes=" + rangeStart + "-");
				httpConn.setConnectTimeout(SOCKET_CONNECT_TIMEOUT);
				httpConn.setReadTimeout(SOCKET_READ_TIMEOUT);
			} catch (Exception e) {
				Logger.logException(TAG, e);
				// Discards a connection created before a later setter threw, so the loop condition
				// runs another attempt.
				httpConn = null;
			}
		}
		
		return httpConn;  	
    }   
}
