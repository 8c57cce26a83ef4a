/*
 * Wraps a Handler; the no-argument constructor binds it to a newly started HandlerThread, while
 * the Looper constructor binds to the caller's looper and leaves m_thread null.
 */
package com.melnodex.oldboy.message;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * 持有一个Handler，默认运行在自建的消息处理线程上。
 */
public final class MessageLooper {

	private HandlerThread m_thread = null;
	private Handler m_handler = null;


	public Handler getHandler() {
		return m_handler;
	}

	public MessageLooper() {
		m_thread = new HandlerThread("core.ThreadMessageHandler");
		// The thread must be started before getLooper, which otherwise has no looper to return.
		m_thread.start();
		m_handler = new Handler(m_thread.getLooper());
	}
	
	public MessageLooper(Looper looper) {
		m_handler = new Handler(looper);
	}
}
