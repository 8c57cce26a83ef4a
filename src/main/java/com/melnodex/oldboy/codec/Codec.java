/*
 * Converts items of one type to bytes and back, including wrapped results.
 */
package com.melnodex.oldboy.codec;

public interface Codec<T> {
    byte[] encode(T item);

    T decode(byte[] data);

    ApiResult<T> decodeResult(byte[] data);
}
