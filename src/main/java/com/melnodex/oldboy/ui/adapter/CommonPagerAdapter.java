/*
 * Serves a fixed list of fragments and matching titles as pager pages, using the child fragment
 * manager of the owning BaseFragment so the pages are nested inside it.
 */
package com.melnodex.oldboy.ui.adapter;

import android.support.v4.app.Fragment;

import com.melnodex.oldboy.ui.view.frg.BaseFragment;

import java.util.List;

public class CommonPagerAdapter extends FragmentPagerAdapterEx {

	private List<Fragment> fragments;
	private List<String> titles;

	public CommonPagerAdapter(BaseFragment fragment, List<Fragment> fragments, List<String> titles) {
		super(fragment.getChildFragmentManager());
		this.fragments = fragments;
		this.titles = titles;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// A position beyond the title list gives an empty title rather than an error.
		if (titles.size() > position)
			return titles.get(position);
		return "";
	}

	@Override
	public int getCount() {
		return fragments == null ? 0 : fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		// Returns null only when the list is null or empty; otherwise position must be in range.
		return fragments == null || fragments.size() == 0 ? null : fragments.get(position);
	}

}
