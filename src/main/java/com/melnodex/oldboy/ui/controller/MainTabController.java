/*
 * Builds the bottom tab bar and its ViewPager of pages for the main screen, and keeps the tab
 * highlight and a download badge in step. attach must come first: it stores the activity,
 * subscribes to download events, builds the tabs from config (a news tab only when ENABLE_NEWS is
 * "true", skipping channels listed in hide_channel_id), then sets the first badge value. Tab
 * views, tab info and icon lists are parallel lists indexed by visible position, which is also the
 * pager page and each tab view's tag. A tab id given to selectPendingTab before the views exist is
 * queued and applied when initTabs finishes; detach removes the download subscription.
 */
package com.melnodex.oldboy.ui.controller;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.melnodex.app.log.Logger;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.listener.DefaultProgressListener;
import com.melnodex.oldboy.listener.ProgressListener;
import com.melnodex.oldboy.message.EventBus;
import com.melnodex.oldboy.message.EventType;
import com.melnodex.oldboy.download.DownloadManager;
import com.melnodex.oldboy.model.DownloadTask;
import com.melnodex.oldboy.session.ConfigManager;
import com.melnodex.oldboy.ui.format.ConfigFlags;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.oldboy.ui.view.frg.DownloadHomeFrg;
import com.melnodex.oldboy.ui.view.frg.HomeFrg;
import com.melnodex.oldboy.ui.view.frg.WebNewsFrg;
import com.melnodex.ui.util.BadgeHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * @Description: 首页主要栏目切换
 **/
public class MainTabController implements ViewPager.OnPageChangeListener, View.OnClickListener {
	private static final String TAG = "maintabcontroller";
	private FragmentActivity activity;
	private LayoutInflater inflater;

	private Fragment currentFragment;
	private FragmentManager fragmentManager;

	/**
	 * Badge view inside the tab whose resourceId is 0; it stays null when that tab is hidden.
	 */
	private View dockView;
	private TabsAdapter tabsAdapter = null;
	private Class<?>[] tabClasses = null;
	/**
	 * Tab descriptors: resourceId identifies the channel and title labels the tab and its page.
	 */
	private DownloadTask[] tabInfos = null;

	private int[] normalIconIds = null;
	private int[] pressedIconIds = null;

	private int selectedColor = Color.parseColor("#f56d01");
	private int normalColor = Color.parseColor("#3f3f3f");
	/**
	 * Tab id queued by selectPendingTab before the views are built; -1 means nothing is pending.
	 */
	private int _currentTabId = -1;
	/**
	 * Becomes true in initTabs once the pager exists; from then on selectPendingTab selects at
	 * once.
	 */
	private boolean _bViewReady = false;
	/**
	 * Number of tabs actually added, after hidden channels are skipped.
	 */
	private int _tabCount = 0;
	private LinearLayout _wgtTabList = null;
	/**
	 * This list and the two icon lists below are filled in step for each shown tab, so index i in
	 * each refers to the same tab.
	 */
	private List<DownloadTask> m_listTabInfo = new ArrayList<DownloadTask>();
	private List<Integer> m_listNormalIcons = new ArrayList<Integer>();
	private List<Integer> m_listPressedIcons = new ArrayList<Integer>();

	private List<View> m_listTabView = new ArrayList<View>();
	private TabHost.OnTabChangeListener tabChangeListener = null;

	/**
	 * Shows the total task count on the badge, capped at "99+", and hides it at zero; for example
	 * 150 tasks show "99+" and 7 show "7".
	 */
	private ProgressListener downloadObserver = new DefaultProgressListener() {

		@Override
		public void onRangeChanged(int completeCount, int totalCount) {
			if (totalCount == 0) {
				BadgeHelper.hide(activity, dockView);
			} else {
				String str = totalCount > 99 ? "99+" : totalCount + "";
				BadgeHelper.show(activity, dockView, str);
			}
		}
	};

	public void attach(FragmentActivity act) {
		this.activity = act;
		this.fragmentManager = activity.getSupportFragmentManager();
		// Paired with detach, which removes this same observer.
		EventBus.getInstance().attach(EventType.OBSERVER_DOWNLOAD, downloadObserver);

		initTabs();
		// Sets the badge from the current task count so it is right before any download event
		// arrives.
		notifyDownloadCountChanged(DownloadManager.getInstance().getTaskCount());
	}

	/**
	 * Stops the download updates that attach started.
	 */
	public void detach() {
		EventBus.getInstance().detach(EventType.OBSERVER_DOWNLOAD, downloadObserver);
	}

	private void notifyDownloadCountChanged(int count) {
		if (dockView != null) {
			if (count == 0) {
				BadgeHelper.hide(activity, dockView);
			} else {
				String str = count > 99 ? "99+" : count + "";
				BadgeHelper.show(activity, dockView, str);
			}
		}
	}

	/**
	 * Selects the tab whose resourceId equals id; before initTabs has run it stores the id for
	 * restoreSelection instead, keeping only the latest.
	 */
	public void selectPendingTab(int id) {
		if (_bViewReady) {
			_selectTabById(id);
		} else {
			_currentTabId = id;
		}
	}


	private void initTabs() {
		// Channel ids from the "hide_channel_id" config, compared as strings against each tab's
		// resourceId.
		HashSet<String> hidelist = ConfigFlags
				.parseConfigSet("hide_channel_id");
		inflater = LayoutInflater.from(activity);
		_wgtTabList = (LinearLayout) activity.findViewById(R.id.main_tab_panel);

		// Width 0 with weight 1 shares the bar's width equally between the tabs.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.MATCH_PARENT, 1);

		String isNews = (String) ConfigManager.getInstance()
				.getValue(ConfigManager.ENABLE_NEWS);
		// Any value other than "true" in any case, null included, gives the four-tab layout.
		if ("true".equalsIgnoreCase(isNews)) {

			// tabClasses, tabInfos, normalIconIds and pressedIconIds must keep the same length and
			// order, since the loop reads all of them with the same i.
			tabClasses = new Class[] { HomeFrg.class, HomeFrg.class, HomeFrg.class, WebNewsFrg.class, DownloadHomeFrg.class };
			tabInfos = new DownloadTask[] { new DownloadTask(1, "广场舞"),
					new DownloadTask(2, "健康养生"),
					new DownloadTask(3, "戏曲红歌"),
					new DownloadTask(5, "新闻热点"),
					new DownloadTask(0, "下载")};

			normalIconIds = new int[] { R.drawable.icon_dance_normal,
					R.drawable.icon_healthy_normal, R.drawable.icon_opera_normal,
					R.drawable.icon_news_normal, R.drawable.icon_download_normal };
			pressedIconIds = new int[] {
					R.drawable.icon_dance_pressed,
					R.drawable.icon_healthy_pressed,
					R.drawable.icon_opera_pressed, R.drawable.icon_news_pressed,
					R.drawable.icon_download_pressed};



		} else {

			tabClasses = new Class[] { HomeFrg.class, HomeFrg.class, HomeFrg.class, DownloadHomeFrg.class };
			tabInfos = new DownloadTask[] { new DownloadTask(1, "广场舞"),
					new DownloadTask(2, "健康养生"),
					new DownloadTask(3, "戏曲红歌"),
					new DownloadTask(0, "下载") };

			normalIconIds = new int[] { R.drawable.icon_dance_normal,
					R.drawable.icon_healthy_normal, R.drawable.icon_opera_normal,
					R.drawable.icon_download_normal };
			pressedIconIds = new int[] {
					R.drawable.icon_dance_pressed,
					R.drawable.icon_healthy_pressed,
					R.drawable.icon_opera_pressed,
					R.drawable.icon_download_pressed };
		}

		int nTabCount = tabClasses.length;

		View tabView;
		_tabCount = 0;
		m_listTabView.clear();

		mPager = (ViewPager) activity.findViewById(R.id.main_pager);
		// Keeps up to 5 pages on each side of the current one alive, which covers every tab here,
		// so switching does not rebuild them.
		mPager.setOffscreenPageLimit(5);

		_bViewReady = true;
		// The adapter's constructor already attaches it to the pager; setAdapter is called again
		// after the tabs are added.
		tabsAdapter = new TabsAdapter(activity.getSupportFragmentManager(), mPager);

		for (int i = 0; i < nTabCount; i++) {
			DownloadTask info = tabInfos[i];
			// Skipped entries make the visible position differ from i; tags and lists use
			// _tabCount. For example, with channel 2 hidden, the third array entry gets tag 1.
			if (info == null || hidelist.contains(info.resourceId + "")) {
				continue;
			}

			tabView = createTabView(i);
			tabView.setTag(_tabCount);
			tabView.setOnClickListener(this);
			m_listTabView.add(tabView);
			_wgtTabList.addView(tabView, lp);
			// resourceId 0 marks the download tab, whose badge view is kept for the download
			// count.
			if (info.resourceId == 0) {
				dockView = tabView.findViewById(R.id.dock_tv);
			}

			// 参数说明： 1.tabtag 2.tabtitle
			tabsAdapter.addTab(info.title, info.title, tabClasses[i], info.toBundle());
			m_listTabInfo.add(info);
			m_listNormalIcons.add(normalIconIds[i]);
			m_listPressedIcons.add(pressedIconIds[i]);

			_tabCount++;

		}

		mPager.setAdapter(tabsAdapter);
		mPager.setOnPageChangeListener(this);

		// Runs after setAdapter so setCurrentItem has pages to select.
		restoreSelection();

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

		if (tabChangeListener != null) {
			// The listener receives the page's title, not its channel id.
			tabChangeListener.onTabChanged(m_listTabInfo.get(position).title);
		}
		// Swipes reach this method; taps reach selectTab; both recolour the tabs.
		updateTabColor(position);
	}

	/**
	 * A queued tab id is applied; without one the first tab is selected.
	 */
	private void restoreSelection() {
		if (_currentTabId != -1) {
			_selectTabById(_currentTabId);
			// Cleared so the queued id is applied only once.
			_currentTabId = -1;

		} else {
			selectTab(0);
		}
	}

	@Override
	public void onClick(View v) {

		try {
			// The tag is the visible index set in initTabs; a missing or unparsable tag is logged
			// and ignored.
			String idx = v.getTag().toString();
			selectTab(Integer.parseInt(idx));
		} catch (Exception e) {
			Logger.error(TAG, e);
		}

	}

	public void setOnTabChangeListener(TabHost.OnTabChangeListener l) {
		tabChangeListener = l;
	}

	/**
	 * Pager adapter holding the tab pages.
	 */
	public class TabsAdapter extends FragmentPagerAdapter {

		/**
		 * Pages in the order they were added, which is the pager's page order.
		 */
		private final ArrayList<TabEntry> m_items = new ArrayList<TabEntry>();
		private final ViewPager m_pager;
		private final Context m_ctx;

		/**
		 * One page: its title, fragment class, arguments and the created fragment.
		 */
		class TabEntry {
			private final Class<?> fragmentClass;
			private final Bundle arguments;
			public String title;
			/**
			 * Created on first request by getItem and then reused.
			 */
			public Fragment fragment;

			TabEntry(String tag, String title, Class<?> fragmentClass,
					Bundle arguments) {
				this.fragmentClass = fragmentClass;
				this.arguments = arguments;
				this.title = title;
				this.fragment = null;
			}
		}

		public TabsAdapter(FragmentManager fragmentManager, ViewPager pager) {
			super(fragmentManager);
			// The context for creating fragments is the static MainActivity.Instance, so it must
			// be set before the adapter is built.
			m_ctx = MainActivity.Instance;
			m_pager = pager;
			m_pager.setAdapter(this);
		}

		public void addTab(String tag, String title, Class<?> fragmentClass,
				Bundle arguments) {
			m_items.add(new TabEntry(tag, title, fragmentClass, arguments));
			// Tells the pager that the page count changed.
			notifyDataSetChanged();
		}

		@Override
		public final int getCount() {
			return m_items.size();
		}

		@Override
		public final Fragment getItem(int position) {
			TabEntry entry = m_items.get(position);

			// Creates the page fragment once from its class name and arguments; later calls return
			// the same instance.
			if (entry.fragment == null) {
				entry.fragment = Fragment.instantiate(m_ctx,
						entry.fragmentClass.getName(), entry.arguments);
			}
			return entry.fragment;

		}

		@Override
		public CharSequence getPageTitle(int position) {
			if (m_items.size() == 0)
				return null;
			// The modulo keeps any index in range; an empty list gives null.
			return m_items.get(position % m_items.size()).title;
		}

		/**
		 * Resume fragments.
		 */
		public void resumeFragments() {
			// Calls onResume directly on each fragment that is added, while onPause below does the
			// same for pausing; the caller decides when.
			for (TabEntry entry : m_items) {
				if (entry != null) {
					if (entry.fragment != null && entry.fragment.isAdded()) {
						entry.fragment.onResume();
					}
				}
			}
		}

		/**
		 * Pause fragments.
		 */
		public void pauseFragments() {
			for (TabEntry entry : m_items) {
				if (entry != null) {
					if (entry.fragment != null && entry.fragment.isAdded()) {
						entry.fragment.onPause();
					}
				}
			}
		}

	}

	private ViewPager mPager; // 页卡内容

	private View createTabView(int idx) {
		// Inflated with no parent; the layout params are given when the view is added to the tab
		// bar.
		View v = inflater.inflate(R.layout.main_tab_item, null);
		TextView tv = (TextView) v.findViewById(R.id.textview);
		// idx is the index into the full tabInfos array, not the visible position.
		tv.setText(tabInfos[idx].title);
		return v;
	}

	/**
	 * Linear search by resourceId; an id that matches no shown tab leaves the selection unchanged.
	 */
	private void _selectTabById(int id) {
		for (int i = 0; i < m_listTabInfo.size(); i++) {
			DownloadTask info = m_listTabInfo.get(i);
			if (info.resourceId == id) {
				selectTab(i);
				break;
			}
		}
	}

	private void selectTab(final int idx) {
		// Returns early for a negative index or one above the tab count.
		if (idx < 0 || idx > _tabCount || idx > tabsAdapter.getCount()
				|| idx > m_listTabInfo.size()) {
			return;
		}
		// When the page changes, setCurrentItem also triggers onPageSelected; the direct recolour
		// below covers selecting the page that is already current.
		mPager.setCurrentItem(idx);

		updateTabColor(idx);
	}

	/**
	 * Gives the current tab its pressed icon and orange text and every other tab its normal icon
	 * and grey text; positions must match the parallel lists.
	 */
	private void updateTabColor(int current) {
		ImageView imageView;
		int color = normalColor;
		int iconId = 0;
		for (int idx = 0; idx < m_listTabView.size(); idx++) {
			imageView = (ImageView) m_listTabView.get(idx).findViewById(
					R.id.imageview);
			TextView tv = (TextView) m_listTabView.get(idx).findViewById(
					R.id.textview);
			if (idx == current) {
				color = selectedColor;
				iconId = m_listPressedIcons.get(idx);
			} else {
				color = normalColor;
				iconId = m_listNormalIcons.get(idx);
			}

			tv.setTextColor(color);
			imageView.setImageResource(iconId);
		}
	}

	/**
	 * Shows frg in container mainFrgId and hides the previous one; passing the fragment already
	 * shown does nothing.
	 */
	public void showFragment(int mainFrgId, Fragment frg, String tag) {
		if (currentFragment != frg) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			if (currentFragment != null) {
				ft.hide(currentFragment);
			}

			Fragment fg = fragmentManager.findFragmentByTag(tag);
			// The fragment is added under its tag only the first time; later it is just shown
			// again.
			if (fg == null) {
				ft.add(mainFrgId, frg, tag);
			} else {
				ft.show(frg);
			}

			// Allows commit after the activity state is saved, at the cost of the change being
			// lost if that state is later restored.
			ft.commitAllowingStateLoss();
			currentFragment = frg;
		}
	}
}
