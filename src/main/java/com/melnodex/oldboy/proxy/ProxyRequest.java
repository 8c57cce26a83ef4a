package com.melnodex.oldboy.proxy;

/** A remote server's answer as the proxy reads it. */
public class ProxyRequest {
    public static class Result {
        /** The head and the body bytes read with it, to forward as they are. */
        public byte[] data;
        /** The body bytes read with the head. */
        public byte[] body;
        /**
         * The second word of the status line, e.g. 206.
         */
        public int statusCode;
        /**
         * -1 when the head has no Content-Length.
         */
        public long contentLength;
        /** Where the body starts in the whole file. */
        public long rangeStart;
        /** The whole file's length. */
        public long totalLength;
    }
}
