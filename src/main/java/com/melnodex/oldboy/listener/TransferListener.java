/*
 * Transfer callbacks: a start signal, byte counts as delta and total, speed with progress, a
 * PlayState old-to-new transition, and a per-item outcome as ErrorType plus DownloadError.
 */
package com.melnodex.oldboy.listener;

import com.melnodex.oldboy.download.DownloadError;
import com.melnodex.oldboy.message.MessageTag;
import com.melnodex.oldboy.e.state.ErrorType;
import com.melnodex.oldboy.e.state.PlayState;

public interface TransferListener extends MessageTag{
	void onStart();
	void onTransfer(long delta, long total);
	void onSpeedChanged(final long speed, final long progress);
	void onPairChanged(PlayState oldState, PlayState newState);
	void onItemTransfer(final ErrorType result, final DownloadError error);
}
