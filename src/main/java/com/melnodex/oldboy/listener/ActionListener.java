/*
 * Single no-argument action callback; extends MessageTag like the other listener contracts.
 */
package com.melnodex.oldboy.listener;

import com.melnodex.oldboy.message.MessageTag;

public interface ActionListener extends MessageTag{
	void onAction();
}
