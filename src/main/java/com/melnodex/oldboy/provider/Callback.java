/*
 * Listener told when an operation starts and when it finishes.
 */
package com.melnodex.oldboy.provider;

public interface Callback {
	public void onStart();

	public void onFinish();
}
