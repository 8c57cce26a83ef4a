package com.melnodex.oldboy.message;

/**
 * <p>消息类型接口<br>
 * 这个接口是一个标签，用于定义消息类型。
 */
public interface MessageTag {
}
