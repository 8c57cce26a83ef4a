package com.melnodex.base.util;

import java.io.UnsupportedEncodingException;

public class ByteDecoder {
    public String decode(byte[] data, String charset) throws UnsupportedEncodingException {
        return new String(data, charset);
    }
}
