/*
 * No-op implementation of all five TransferListener callbacks, letting a subclass react to, say,
 * only onTransfer byte counts or onPairChanged transitions without stubbing the rest.
 */
package com.melnodex.oldboy.listener;

import com.melnodex.oldboy.download.DownloadError;
import com.melnodex.oldboy.e.state.ErrorType;
import com.melnodex.oldboy.e.state.PlayState;

public class TransferListenerAdapter implements TransferListener{
	@Override
	public void onPairChanged(PlayState oldState, PlayState newState) {
	}
	@Override
	public void onTransfer(long delta, long total) {		
	}
	@Override
	public void onSpeedChanged(long speed, long progress) {
	}
	@Override
	public void onItemTransfer(ErrorType result, DownloadError error) {
	}
	@Override
	public void onStart() {		
	}
}
