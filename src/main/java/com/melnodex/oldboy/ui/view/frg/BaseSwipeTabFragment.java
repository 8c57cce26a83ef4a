/*
 * Hosts a row of equal-width tab titles above a ViewPager, with a sliding underline that marks the
 * current tab. A subclass calls setupTabs first, which collects titles and fragments and builds
 * the pager adapter. createContent then builds the indicator, the tab views and the pager from
 * that data. Tab taps and page swipes both go through ViewPager. Its page-change callback moves
 * the underline and swaps the tab colours, and currentPosition holds the selected index.
 */
package com.melnodex.oldboy.ui.view.frg;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.base.util.StringUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.ui.adapter.CommonPagerAdapter;
import com.melnodex.oldboy.ui.adapter.TabInfo;
import com.melnodex.oldboy.ui.view.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class BaseSwipeTabFragment extends BaseTitleFrg {

    private ViewPager viewPager;

    /**
     * 顶部指示器
     */
    private ImageView indicatorLine;

    private int tabWidth;

    private Resources resources;

    private List<Fragment> fragments = new ArrayList<>();

    private List<String> titles = new ArrayList<>();

    /**
     * Starts empty and is reallocated by setTabs to one slot per collected title.
     */
    private TextView[] tabViews = new TextView[0];

    /**
     * Holds the selected tab index. moveIndicator reads it as the animation start and then
     * overwrites it.
     */
    private int currentPosition = 0;

    private CommonPagerAdapter pagerAdapter;

    protected ImageView prevButton;

    protected ImageView nextButton;

    /**
     * Appends to the existing lists, so calling it twice duplicates the tabs. currentIndex must be
     * below the resulting tab count.
     */
    protected void setTabs(List<TabInfo> tabs, int currentIndex) {
        currentPosition = currentIndex;
        if (tabs != null) {
            for (TabInfo tabInfo : tabs) {
                titles.add(tabInfo.title);
                fragments.add(tabInfo.fragment);
            }
            tabViews = new TextView[titles.size()];
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Must run before createContent, because setupViewPager sets pagerAdapter on the pager.
     */
    public void setupTabs(List<TabInfo> tabs, int currentIndex) {
        setTabs(tabs, currentIndex);
        pagerAdapter = new CommonPagerAdapter(this, fragments, titles);
    }

    @Override
    protected final View createContent(ViewGroup container) {
        View parent = obtainInflater().inflate(R.layout.fragment_swipetab_templete, container,
                false);
        resources = getResources();
        // resources is assigned first because createTabView reads it. The indicator is sized
        // before moveIndicator animates it.
        setupIndicator(parent);
        setupTabViews(parent);
        setupViewPager(parent);
        moveIndicator(currentPosition);
        return parent;
    }

    private void setupIndicator(View view) {
        DisplayMetrics dm = new DisplayMetrics();
        Activity host = this.getActivity();
        (host == null ? MainActivity.Instance : host).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        // Splits the screen width evenly, for example 1080 px across 3 tabs gives 360 px. With no
        // titles it divides by 1.
        tabWidth = dm.widthPixels / (titles.size() == 0 ? 1 : titles.size());
        indicatorLine = (ImageView) view.findViewById(R.id.iv_bottom_line);
        // The underline is as wide as one tab and 8 px tall, and sits on the bottom edge of the
        // dividing line.
        RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(tabWidth, 8);
        para.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.bottom_dividing);
        indicatorLine.setLayoutParams(para);
    }


    /**
     * 初始化头标
     */
    private void setupTabViews(View view) {
        final LinearLayout tabsLayout = (LinearLayout) view.findViewById(R.id.titleTabsLayout);
        for (int i = 0; i < titles.size(); i++) {
            tabViews[i] = createTabView(i);
            tabViews[i].setOnClickListener(new TabClickListener(i));
            tabsLayout.addView(tabViews[i]);
        }

        // A single tab hides the tab strip entirely.
        if (titles.size() == 1) {
            tabsLayout.setVisibility(View.GONE);
        }
    }

    private TextView createTabView(int index) {
        Activity host = this.getActivity();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        TextView tabView = new TextView(host == null ? MainActivity.Instance : host);
        tabView.setLayoutParams(params);
        if (index == currentPosition) {
            tabView.setTextColor(resources.getColor(R.color.tab_select_color));
        } else {
            tabView.setTextColor(resources.getColor(R.color.tab_normal_color));
        }
        tabView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tabView.setGravity(Gravity.CENTER);
        tabView.setText(titles.get(index));
        tabView.setTypeface(Typeface.SERIF, Typeface.BOLD);
        return tabView;
    }

    protected void selectTab(String tabName) {
        // Does nothing before the pager exists or when the name is empty. An unknown name leaves
        // the page unchanged.
        if (pagerAdapter == null || viewPager == null || StringUtils.isEmpty(tabName)) {
            return;
        }
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            if (tabName.equals(pagerAdapter.getPageTitle(i))) {
                viewPager.setCurrentItem(i);
                return;
            }
        }
    }

    private void setupViewPager(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // Keeps two pages on each side of the current page alive.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPosition);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * 顶部标头监听
     */
    public class TabClickListener implements View.OnClickListener {
        private int index = 0;

        public TabClickListener(int i) {
            this.index = i;
        }

        @Override
        public void onClick(View v) {
            // Only changes the page. The underline and colours update through onPageSelected.
            viewPager.setCurrentItem(index);
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            moveIndicator(position);
        }
    }

    private void moveIndicator(int position) {
        // Slides from the old tab's x offset to the new one. With 360 px tabs, going from tab 0 to
        // tab 2 moves from 0 to 720. fillAfter keeps the line at the end position.
        Animation animation = new TranslateAnimation(tabWidth * currentPosition, tabWidth
                * position, 0, 0);
        // Needs at least one tab, since with none tabViews is empty and index 0 is out of range.
        tabViews[currentPosition].setTextColor(resources.getColor(R.color.tab_normal_color));
        tabViews[position].setTextColor(resources.getColor(R.color.tab_select_color));
        currentPosition = position;
        animation.setFillAfter(true);
        animation.setDuration(150);
        indicatorLine.startAnimation(animation);
    }
}
