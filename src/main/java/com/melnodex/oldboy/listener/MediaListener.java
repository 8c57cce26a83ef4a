/*
 * Callbacks for the playback state of a media source: source set, changed or removed, position,
 * duration, buffering and volume percentages, title, playing flag and reset.
 */
package com.melnodex.oldboy.listener;

import android.net.Uri;

import com.melnodex.oldboy.message.MessageTag;

public interface MediaListener extends MessageTag {
	void onSourceChanged(Uri uri);
	void onSourceSet(Uri uri, final boolean showVip);
	void onSourceRemoved(final Uri uri);
	void onPositionChanged(int position);
	void onReset();
	void onBufferChanged(int percent);
	void onTitleChanged(final String title);
	void onVolumeChanged(final int percent);
	void onPlayingChanged(final boolean playing);
	void onDurationChanged(long duration);
}
