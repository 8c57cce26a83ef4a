/*
 * Moves HTTP GET bytes between a held socket, an upstream server and local files. The constructor
 * keeps the socket and an upstream address, and from that address builds the prefix used to put a
 * request into absolute form. readRequest feeds bytes read from another socket to a parser until
 * it yields a request, writing any data the parser returns to the held socket. openConnection then
 * sends the request upstream, either straight to the stored address or, when
 * MvCacheManager.useWoProxy is set, through the configured agent. sendFileToPlayer and
 * sendPrebuffer copy a local file, starting from an offset, to the held socket.
 */
package com.melnodex.oldboy.proxy;

import com.melnodex.app.log.Logger;
import com.melnodex.oldboy.cache2.MvCacheManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class HttpGetProxy {
    public static final String TAG = "HttpGetProxy";
    /**
     * Every write in this class goes to this socket, whatever socket the data was read from.
     */
    private Socket socket = null;

    private SocketAddress remoteAddress;
    /**
     * Stays null when no upstream address is given.
     */
    private String requestLine = null;

    public HttpGetProxy(Socket socket, SocketAddress remoteAddress) {
        this.socket = socket;
        this.remoteAddress = remoteAddress;
        if (remoteAddress != null) {
            InetSocketAddress address = (InetSocketAddress) remoteAddress;
            requestLine = String.format("GET http://%s:%d", address.getHostName(), address.getPort());
        }
    }

    /**
     * Returns the number of bytes written, or 0 when the path is null, the file is missing, the
     * offset is past the end, or the file is under 100 KB.
     */
    public int sendFileToPlayer(String mParams, long offset) {
        if (mParams == null) {
            return 0;
        }
        InputStream inputStream = null;
        byte[] buf = null;
        int perRead = 0, readSize = 0;
        try {
            buf = new byte[1024];
            FileInputStream fileInputStream;
            File file = new File(mParams);
            // 1024 * 100 is 102400 bytes; any shorter file is never sent.
            if (!file.exists() || offset > file.length() || file.length() < 1024 * 100) {
                return 0;
            }
            inputStream = fileInputStream = new FileInputStream(file);
            if (offset > 0) {
                fileInputStream.skip(offset);
            }

            while (true) {
                perRead = fileInputStream.read(buf);
                if (perRead == -1) {
                    break;
                }
                socket.getOutputStream().write(buf, 0, perRead);
                // Counted in an int, so the total is only exact for files up to 2 GB.
                readSize += perRead;
            }
            socket.getOutputStream().flush();

        } catch (Exception ex) {

        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return readSize;
    }

    /**
     * Uses the same size and offset checks as sendFileToPlayer, but logs and rethrows any failure
     * instead of returning a partial count.
     */
    public int sendPrebuffer(File files, long offset) throws Exception {
        Logger.debug(TAG, "sendPrebufferToMP, rangge:" + offset + "");
        int i, readSize = 0;
        byte[] buff = null;
        buff = new byte[1024];
        if (files == null || !files.exists() || offset > files.length() || files.length() < 1024 * 100) {
            return 0;
        }
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(files);
            if (offset > 0) {
                fileInputStream.skip(offset);
            }

            while (true) {
                i = fileInputStream.read(buff);
                if (i != -1) {
                    socket.getOutputStream().write(buff, 0, i);
                    readSize += i;
                } else {
                    // The flush comes only after the file is fully copied, just before the count
                    // is returned.
                    socket.getOutputStream().flush();
                    return readSize;
                }
            }
        } catch (Exception e) {
            Exception exception = e;
            exception.printStackTrace();
            Logger.error(TAG, "sendPrebufferToMP exception");
            throw exception;
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Each read of at most 1024 bytes goes to the parser; the first non-null result is returned,
     * and null if the stream ends first.
     */
    public ProxyRequest.Result readRequest(final Socket remote, HttpRequestParser parser) throws IOException {
        ProxyRequest.Result request = null;
        byte[] buffer = new byte[1024];
        int length = 0;

        while ((length = remote.getInputStream().read(buffer)) != -1) {
            request = parser.parse(buffer, length);

            if (request != null) {
                if (request.data != null) {

                    try {
                        // Parser data goes to the held socket, not back to remote, and a failure
                        // here is printed but does not stop the request from being returned.
                        writeBytes(request.data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return request;
            }

        }

        return request;
    }

    public void writePartial(byte[] buffer, int length) throws IOException {
        socket.getOutputStream().write(buffer, 0, length);
        socket.getOutputStream().flush();
    }


    public void writeBytes(byte[] data) throws IOException {
        // An empty array leads to no write and no flush.
        if (data.length != 0) {
            socket.getOutputStream().write(data);
            socket.getOutputStream().flush();
        }
    }

    /**
     * The caller owns the returned socket, which is connected and has already been sent the
     * request.
     */
    public Socket openConnection(String request) throws IOException {
        Socket mvSocket = new Socket();
        try {
            if (MvCacheManager.useWoProxy) {
                mvSocket.connect(new InetSocketAddress(MvCacheManager.agentIp, MvCacheManager.agentPort));
                request = request.replaceFirst("GET ", requestLine);
            } else {
                mvSocket.connect(remoteAddress);
            }
            mvSocket.getOutputStream().write(request.getBytes());
            mvSocket.getOutputStream().flush();
        } catch (IOException e) {
            // On a failed connect or write the new socket is closed before the exception is passed
            // on, so no half-open socket is left behind.
            mvSocket.close();
            throw e;
        }

        return mvSocket;
    }
}
