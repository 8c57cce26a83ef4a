/*
 * Keeps pager pages as fragments in a FragmentManager, batching each page's add, attach or detach
 * into one transaction. instantiateItem and destroyItem open that transaction lazily, and
 * finishUpdate commits and runs it. A detached page stays in the manager under a tag built from
 * its item id, so showing it again reattaches the same instance instead of calling getItem.
 * setPrimaryItem moves menu visibility and the user-visible hint to the current page.
 */
package com.melnodex.oldboy.ui.adapter;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.app.log.Logger;

public abstract class FragmentPagerAdapterEx extends PagerAdapter {
    private static final String TAG = "FragmentPagerAdapter";
    private final FragmentManager fragmentManager;
    /**
     * Open transaction shared by instantiateItem and destroyItem until finishUpdate commits it;
     * null while nothing is pending.
     */
    private FragmentTransaction currentTransaction = null;
    /**
     * The page whose menu and user-visible hint are currently switched on.
     */
    private Fragment currentPrimaryItem = null;

    public FragmentPagerAdapterEx(FragmentManager fm) {
        fragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }

        final long itemId = getItemId(position);

        String name = makeTag(itemId);
        // A fragment detached earlier is found by tag and reattached with its instance and state;
        // getItem runs only the first time a page is shown.
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            Logger.d(TAG, "Attaching item #" + itemId + ": f=" + fragment);
            currentTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            Logger.d(TAG, "Adding item #" + itemId + ": f=" + fragment);
            currentTransaction.add(container.getId(), fragment,
                    makeTag(itemId));
        }
        // Pages other than the primary start with menu and hint off; setPrimaryItem switches them
        // on.
        if (fragment != currentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        Logger.d(TAG, "Detaching item #" + getItemId(position) + ": f=" + object
                + " v=" + ((Fragment) object).getView());
        // Detaches rather than removes, so the fragment stays in the manager under its tag for a
        // later attach.
        currentTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
                currentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // The field is cleared before executePendingTransactions runs the commit immediately, so
        // fragment views exist when the pager calls isViewFromObject.
        if (currentTransaction != null) {
            currentTransaction.commitAllowingStateLoss();
            currentTransaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * Can be overridden to give a page an id that stays with it when positions shift; the fragment
     * tags derive from it.
     */
    public long getItemId(int position) {
        return position;
    }

    private String makeTag(long id) {
        // Includes this adapter's hashCode, so separate adapter instances do not share tags; id 2
        // gives "android:switcher:<hash>:2".
        return "android:switcher:" + hashCode() + ":" + id;
    }
}
