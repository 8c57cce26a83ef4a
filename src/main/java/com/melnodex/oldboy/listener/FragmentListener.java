/*
 * Callbacks for switching the shown fragment, identified by its class, and for changing the title.
 */
package com.melnodex.oldboy.listener;

import android.support.v4.app.Fragment;

import com.melnodex.oldboy.message.MessageTag;

public interface FragmentListener extends MessageTag{
	public void onFragmentSwitched(final Class<? extends Fragment> cls);
	public void onTitleChanged(final String title);
}
