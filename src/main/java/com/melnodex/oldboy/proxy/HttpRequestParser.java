/*
 * Parses one response head that arrives in pieces. Each call appends to an internal buffer and
 * rescans all of it, returning null until the blank line after the head arrives. It then returns a
 * Result with the status code, the lengths and the body bytes already read. The buffer is never
 * reset, so one parser serves one response.
 */
package com.melnodex.oldboy.proxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Collects a response's bytes until its head is complete, then reads its status, length and
 * range.
 */
public class HttpRequestParser {
    private static final Pattern CONTENT_RANGE = Pattern.compile("bytes (\\d+)-\\d*/(\\d+)");
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    /** Null until the head has ended. */
    public ProxyRequest.Result parse(byte[] buf, int len) throws IOException {
        buffer.write(buf, 0, len);
        byte[] all = buffer.toByteArray();
        // ISO-8859-1 maps each byte to one char, so the index of the blank line in text is also
        // its byte offset in all.
        String text = new String(all, "ISO-8859-1");
        int end = text.indexOf("\r\n\r\n");
        if (end < 0) {
            return null;
        }
        ProxyRequest.Result result = new ProxyRequest.Result();
        result.data = all;
        // For example, with 300 bytes and the blank line at 200, the body is the 96 bytes after
        // the four-byte separator.
        result.body = new byte[all.length - end - 4];
        System.arraycopy(all, end + 4, result.body, 0, result.body.length);
        String[] lines = text.substring(0, end).split("\r\n");
        String[] status = lines[0].split(" ");
        if (status.length < 2) {
            throw new IOException("bad status line: " + lines[0]);
        }
        result.statusCode = Integer.parseInt(status[1]);
        result.contentLength = -1;
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon < 0) {
                continue;
            }
            String name = lines[i].substring(0, colon).trim();
            String value = lines[i].substring(colon + 1).trim();
            if (name.equalsIgnoreCase("Content-Length")) {
                result.contentLength = Long.parseLong(value);
            } else if (name.equalsIgnoreCase("Content-Range")) {
                Matcher m = CONTENT_RANGE.matcher(value);
                if (m.find()) {
                    result.rangeStart = Long.parseLong(m.group(1));
                    result.totalLength = Long.parseLong(m.group(2));
                }
            }
        }
        // Without a matching Content-Range the total falls back to Content-Length, or to -1 when
        // that header is also missing.
        if (result.totalLength == 0) {
            result.totalLength = result.contentLength;
        }
        return result;
    }
}
