/*
 * Runs a listener repeatedly on the main thread through a Handler bound to the main looper: first
 * after an initial delay, then at a fixed interval. mTask holds the single pending runnable; while
 * it is non-null the timer counts as running.
 */
package com.melnodex.app.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 该类类似Timer，只能用于实现延时或重复任务且只能是UI
 */
public class DelayTimer {

	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Runnable mTask;
	private TickListener mListener;

	public interface TickListener {
		void onTick();
	}

	public DelayTimer(TickListener listener) {
		mListener = listener;
	}

	public synchronized void restart(final long interval) {
		restart(0, interval);
	}

	public synchronized void restart(long delay, final long interval) {
		cancel();
		start(delay, interval);
	}

	public synchronized void start(final long interval) {
		start(0, interval);
	}

	/**
	 * 
	 * @param delay
	 *            首次执行延时
	 * @param interval
	 *            执行间隔
	 */
	public synchronized void start(long delay, final long interval) {
		// start is ignored while a task exists, so only restart, which cancels first, applies a
		// new delay or interval. For example, start(500, 1000) ticks at about 500 ms and then
		// every 1000 ms.
		if (mTask == null) {
			mTask = new Runnable() {

				@Override
				public void run() {
					// Reposting before onTick means a cancel() made inside the listener removes
					// the run just queued, which stops the loop.
					mHandler.postDelayed(this, interval);
					mListener.onTick();
				}
			};
			mHandler.postDelayed(mTask, delay);
		}
	}

	public synchronized void cancel() {
		if (mTask != null) {
			mHandler.removeCallbacks(mTask);
			mTask = null;
		}
	}
}
