/*
 * Empty bodies for both FragmentListener callbacks, so a subclass overrides only the one it uses.
 */
package com.melnodex.oldboy.listener;

import android.support.v4.app.Fragment;

public class FragmentListenerAdapter implements FragmentListener {
	@Override
	public void onFragmentSwitched(final Class<? extends Fragment> cls) {
	}

	@Override
	public void onTitleChanged(String title) {
	}
}
