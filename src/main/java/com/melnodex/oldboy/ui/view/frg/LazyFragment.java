/*
 * Base fragment that records whether it is visible to the user and calls loadData on every visible
 * hint, with onInvisible as an empty hook.
 */
package com.melnodex.oldboy.ui.view.frg;

import android.support.v4.app.Fragment;

/**
 * Fragment 懒加载基类，可见时执行 loadData
 */
public abstract class LazyFragment extends Fragment {
	/**
	 * 当前是否对用户可见
	 */
	protected boolean visibleToUser;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// The hint is read back after super has stored it.
		if (getUserVisibleHint()) {
			visibleToUser = true;

			onVisible();
		} else {
			visibleToUser = false;

			onInvisible();
		}
	}

	protected void onVisible() {
		loadData();
	}

	protected abstract void loadData();

	protected void onInvisible() {
	}
}
