package com.melnodex.oldboy.cache;

import com.melnodex.app.log.Logger;
import com.melnodex.oldboy.net.client.HttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * A plain HTTP GET client on HttpURLConnection (so the JVM's proxy settings apply).
 */
public class HttpClient {
    private static final String TAG = "HttpClient";
    private int timeoutMs = HttpUtil.SOCKET_READ_TIMEOUT;

    public void setTimeout(long ms) {
        timeoutMs = (int) ms;
    }

    /** The body as UTF-8 text, or null on any failure. */
    public static String get(String url) {
        CacheEntry entry = new HttpClient().fetch(url);
        return entry.isLoaded() ? entry.getText() : null;
    }

    /** Never null: state is the HTTP status, or negative when the request failed. */
    public CacheEntry fetch(String url) {
        CacheEntry entry = new CacheEntry();
        entry.url = url;
        HttpURLConnection conn = null;
        try {
            conn = HttpUtil.openConnection(url);
            if (conn == null) {
                entry.state = -1;
                return entry;
            }
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            entry.state = conn.getResponseCode();
            entry.mimeType = conn.getContentType();
            entry.etag = conn.getHeaderField("ETag");
            InputStream in = entry.state < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                in.close();
                entry.data = out.toByteArray();
            }
            entry.loaded = entry.state / 100 == 2 && entry.data != null;
        } catch (IOException e) {
            Logger.warn(TAG, url + ": " + e);
            entry.state = -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return entry;
    }
}
