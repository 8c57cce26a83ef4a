/*
 * Holds a decoded response: return code, signature text and payload.
 */
package com.melnodex.oldboy.codec;

public class ApiResult<T> {
    /** 返回码 */
    public int ret;
    /** 签名内容 */
    public String sign;
    /** 实体内容 */
    public T data;
}
