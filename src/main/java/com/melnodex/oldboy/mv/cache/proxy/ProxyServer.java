/*
 * Runs a loopback HTTP server that accepts on a daemon thread and serves each connection on its
 * own thread. For each request it reads the player's Range start and asks the url last passed to
 * getProxyUrl for the same range. It streams the answer to the player through HttpGetProxy and
 * also writes each chunk into the cache store for the media last given to update. getProxyUrl and
 * update therefore have to come before the player connects.
 */
package com.melnodex.oldboy.mv.cache.proxy;

import com.melnodex.app.log.Logger;
import com.melnodex.oldboy.cache2.CacheStorage;
import com.melnodex.oldboy.model.DownloadTask;
import com.melnodex.oldboy.proxy.HttpGetProxy;
import com.melnodex.oldboy.proxy.HttpRequestParser;
import com.melnodex.oldboy.proxy.ProxyRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The local HTTP proxy the player streams through: each request is forwarded to the media's
 * server, and the answer goes both to the player and into the cache store.
 */
public class ProxyServer implements Runnable {
    private static final String TAG = "ProxyServer";
    /**
     * The pattern needs the CRLF before the header, so the request line never matches, and only
     * the start is taken: "Range: bytes=2048-4095" gives 2048.
     */
    private static final Pattern RANGE = Pattern.compile("(?i)\r\nRange:\\s*bytes=(\\d+)-");

    private final CacheStorage store;
    private final ServerSocket server;
    private final List<Socket> sockets = new ArrayList<Socket>();
    private volatile DownloadTask media;
    private volatile String remoteUrl;

    public ProxyServer(CacheStorage store) throws IOException {
        this.store = store;
        server = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this, TAG);
        thread.setDaemon(true);
        thread.start();
    }

    /** The media that requests are for; with load, the store reopens its partial file. */
    public void update(DownloadTask info, boolean load) {
        media = info;
        if (load) {
            store.loadCacheFileToAppend(info, 0, info.totalBytes);
        }
    }

    /** The local address that serves the remote url, or "" when it does not parse. */
    public String getProxyUrl(String remote) {
        try {
            URL url = new URL(remote);
            // This is stored only once the url parses, and a later call replaces it for every
            // connection opened after that.
            remoteUrl = remote;
            // Only the path and query are kept, because serve rebuilds the host and port from
            // remoteUrl.
            return "http://127.0.0.1:" + server.getLocalPort() + url.getFile();
        } catch (Exception e) {
            return "";
        }
    }

    public void shutdown() {
        synchronized (sockets) {
            for (Socket s : sockets) {
                close(s);
            }
            sockets.clear();
        }
        try {
            server.close();
        } catch (IOException e) {
            // already closed
        }
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                final Socket player = server.accept();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(player);
                    }
                }, TAG).start();
            } catch (IOException e) {
                // accept throws once shutdown closes the server socket, which ends this thread.
                return;
            }
        }
    }

    private void serve(Socket player) {
        Socket remote = null;
        // media is read once, so a call to update during streaming does not switch which cache
        // entry this connection fills.
        DownloadTask mv = media;
        long pos = 0;
        long total = -1;
        track(player);
        try {
            long start = readRangeStart(player.getInputStream());
            URL url = new URL(remoteUrl);
            int port = url.getPort() < 0 ? url.getDefaultPort() : url.getPort();
            HttpGetProxy worker = new HttpGetProxy(player, new InetSocketAddress(url.getHost(), port));
            remote = worker.openConnection("GET " + url.getFile() + " HTTP/1.1\r\nHost: " + url.getHost() + ":" + port
                    + "\r\nRange: bytes=" + start + "-\r\nConnection: close\r\n\r\n");
            track(remote);
            ProxyRequest.Result head = worker.readRequest(remote, new HttpRequestParser());
            if (head == null) {
                return;
            }
            total = head.totalLength;
            store.createCacheFile(mv, head.body, total, start);
            // pos is the absolute offset of the next byte: with a start of 1000 and 500 body bytes
            // read with the head, appending resumes at 1500.
            pos = start + head.body.length;
            InputStream in = remote.getInputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                worker.writePartial(buf, n);
                store.appendCacheData(mv, buf, n, pos);
                pos += n;
            }
        } catch (IOException e) {
            Logger.warn(TAG, "stream ended: " + e);
        } finally {
            // The file counts as finished only when a known total was reached exactly; a missing
            // head (total still -1), a cut stream or a short read all save as unfinished.
            if (total > 0 && pos == total) {
                store.saveFinishCacheFile(mv);
            } else {
                store.saveUnfinishCacheFile(mv);
            }
            close(remote);
            close(player);
        }
    }

    /** Reads the player's request head and returns where its Range starts (0 without one). */
    private static long readRangeStart(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        int c;
        // Bytes are read one at a time so nothing past the blank line is consumed; end of stream
        // stops the loop with whatever head was read.
        while (head.indexOf("\r\n\r\n") < 0 && (c = in.read()) >= 0) {
            head.append((char) c);
        }
        Matcher m = RANGE.matcher(head);
        return m.find() ? Long.parseLong(m.group(1)) : 0;
    }

    private void track(Socket s) {
        synchronized (sockets) {
            sockets.add(s);
        }
    }

    private static void close(Socket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
