/*
 * Carries out one HTTP request at a time. open creates the connection through the sensor's proxy,
 * moves to PS_CONNECTING and tells stateListener. receive records the content type and lets
 * streamHandler refuse the response, and transfer hands each chunk to streamHandler and
 * progressListener. download and upload both disconnect and return to PS_INITILIZED whatever the
 * outcome, and they report NetStatus codes.
 */
package com.melnodex.oldboy.net.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Downloads and uploads over HTTP through the network sensor's proxy, handing the stream to the
 * stream handler.
 */
public class HttpDownloader extends BaseDownloader {
    private final NetworkManager manager;
    private String contentType;

    public HttpDownloader(NetworkManager manager) {
        this.manager = manager;
    }

    @Override
    public String getContentType() {
        return contentType;
    }

    @Override
    public boolean isReady() {
        return manager.getSensor() != null && manager.getSensor().isAvailable();
    }

    @Override
    public int download(String url, long bytesFrom, long bytesEnd) throws IOException, Exception {
        HttpURLConnection conn = open(url, bytesFrom);
        try {
            int code = conn.getResponseCode();
            // A 404 is answered before the body is touched, so streamHandler never sees onStart
            // for it.
            if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                return NetStatus.NOT_FOUND_404;
            }
            return receive(url, conn, code);
        } finally {
            conn.disconnect();
            setState(PS_INITILIZED);
        }
    }

    @Override
    public int upload(String url, byte[] content, String contentType) throws IOException, Exception {
        HttpURLConnection conn = open(url, 0);
        try {
            // The output flag and the method are set before getOutputStream, which opens the
            // connection.
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            if (contentType != null) {
                conn.setRequestProperty("Content-Type", contentType);
            }
            OutputStream out = conn.getOutputStream();
            out.write(content);
            out.close();
            return receive(url, conn, conn.getResponseCode());
        } finally {
            conn.disconnect();
            setState(PS_INITILIZED);
        }
    }

    private HttpURLConnection open(String url, long from) throws IOException {
        NetworkSensor sensor = manager.getSensor();
        // Without a sensor, no proxy address is passed.
        HttpURLConnection conn = HttpUtil.openConnection(url, from, sensor == null ? null : sensor.getProxyAddress());
        if (conn == null) {
            throw new IOException("cannot open " + url);
        }
        setState(PS_CONNECTING);
        if (stateListener != null) {
            stateListener.onOpen(this);
        }
        return conn;
    }

    private int receive(String url, HttpURLConnection conn, int code) throws Exception {
        contentType = conn.getContentType();
        // A false from onStart cancels before any body is read; getContentLength gives -1 when the
        // length is unknown.
        if (streamHandler != null && !streamHandler.onStart(url, code, conn.getContentLength())) {
            return NetStatus.CANCEL;
        }
        return transfer(conn.getInputStream(), conn.getContentLength());
    }

    private int transfer(InputStream in, int total) throws Exception {
        setState(PS_IOACCESS);
        // current counts the bytes received so far, so a first read of 8192 bytes from a response
        // without a length reports (-1, 8192).
        int current = 0;
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                current += n;
                // A refused chunk returns CANCEL at once: the finally block still closes the
                // stream and calls onClose, but onComplete is skipped.
                if (streamHandler != null && !streamHandler.onData(buf, 0, n)) {
                    return NetStatus.CANCEL;
                }
                if (progressListener != null) {
                    progressListener.onProgress(this, total, current);
                }
            }
        } finally {
            in.close();
            if (stateListener != null) {
                stateListener.onClose(this);
            }
        }
        // This is reached only when the stream ended with no cancel and no exception.
        if (streamHandler != null) {
            streamHandler.onComplete(NetStatus.SUCCESS, 0);
        }
        return NetStatus.SUCCESS;
    }
}
