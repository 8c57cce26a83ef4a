/*
 * Shows fragments in the main activity in two ways and keeps a static record of what it stacked.
 * Replace calls swap the content of a given container and push an untagged back-stack entry. The
 * main and sub show calls instead add a tagged fragment into R.id.app_child_layout, hide the
 * current top of fragmentStack and push the new pair, so tag lookups and the top fragment come
 * from fragmentStack rather than from the FragmentManager. Pops go through popBackStackIfAbove or
 * popAllFragments, which also trim fragmentStack. Several calls read MainActivity.Instance, so
 * that activity must exist before they run.
 */
package com.melnodex.oldboy.ui.format;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Pair;

import com.melnodex.base.util.StringUtils;
import com.melnodex.app.log.Logger;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.ui.view.MainActivity;

import java.util.Stack;

/**
 * Fragment导航工具类 - 统一管理Fragment的显示/隐藏/切换
 * 
 * 职责：
 * 1. 替换主界面Fragment
 * 2. 显示子Fragment
 * 3. 管理Fragment返回栈（Back按键处理）
 * 4. 维护Fragment堆栈
 */
public class FragmentNavigator {
    static final String TAG = "FragmentControl";

    /**
     * Fragment类型标志
     * 用于区分不同类别的Fragment
     */
    enum FragmentType {
        Type_Main_Flag,      // 主Fragment标志
        Type_Sub_Flag,       // 子Fragment标志
        Type_Content_Flag    // 内容Fragment标志
    }

    // 堆栈为空时返回的默认标签
    public static final String MAIN_FRAGMENT = "TabFragment";

    /**
     * Fragment堆栈
     * 存储通过本类添加的Fragment及其标签
     */
    static Stack<Pair<String, Fragment>> fragmentStack =
            new Stack<Pair<String, Fragment>>();

    /**
     * 在主界面中替换Fragment
     * 
     * @param layoutResId 资源ID
     * @param fragment 要显示的Fragment
     */
    public static final void showMainFragmentInActivity(int layoutResId,
            Fragment fragment)
    {
        // MainActivity.Instance must be non-null here; otherwise the chained call fails when it
        // asks for the activity's fragment manager.
        showFragmentInActivity(MainActivity.Instance, layoutResId, fragment);
    }

    /**
     * 在指定Activity中替换Fragment
     * 
     * @param activity Activity对象
     * @param layoutResId 资源ID
     * @param fragment 要显示的Fragment
     */
    public static final void showFragmentInActivity(FragmentActivity activity,
            int layoutResId, Fragment fragment)
    {
        replaceFragment(activity.getSupportFragmentManager(), layoutResId, fragment);
    }

    /**
     * 替换Fragment
     * 
     * @param fragmentManager Fragment管理器
     * @param layoutResId 资源ID
     * @param fragment 新的Fragment
     */
    public static final void replaceFragment(FragmentManager fragmentManager,
            int layoutResId, Fragment fragment)
    {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace takes every fragment currently in that container out before adding the new one,
        // so earlier screens there are not merely hidden.
        transaction.replace(layoutResId, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        // A null name means this entry can't be popped by name later, though Back still undoes the
        // replace; nothing is pushed onto fragmentStack here.
        transaction.addToBackStack(null);
        // Commits even after the activity has saved its state, so it won't throw then, but the
        // change can be lost if the activity is later restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 弹出主Fragment（用于返回）
     * 
     * @return true表示成功弹出
     */
    public static final boolean popMainFragment() {
        return popFragment(MainActivity.Instance);
    }

    /**
     * 弹出Fragment
     * 
     * @param activity Activity对象
     * @return true表示弹出成功
     */
    public static final boolean popFragment(FragmentActivity activity) {
        // A threshold of 0 means any back-stack entry at all is popped, so the result is false
        // only when the back stack is empty or the pop throws.
        return popBackStackIfAbove(activity.getSupportFragmentManager(), 0);
    }

    /**
     * 弹出返回栈项（如果堆栈数量超过threshold）
     * 
     * @param fragmentManager Fragment管理器
     * @param threshold 保留数量阈值
     * @return true表示成功弹出
     */
    public static final boolean popBackStackIfAbove(FragmentManager fragmentManager,
            int threshold) {
        try
        {
            // Example: with 3 entries and threshold 0, the entry at index 2 is popped and true is
            // returned; with 0 entries nothing happens and false is returned.
            if (fragmentManager.getBackStackEntryCount() > threshold)
            {
                // Passing the top entry's id with POP_BACK_STACK_INCLUSIVE pops exactly that one
                // entry; the pop is queued rather than run immediately.
                fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(
                        fragmentManager.getBackStackEntryCount() - 1).getId(),
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
                // 同时从Fragment堆栈中移除
                popStackEntries(1);
                return true;
            }
        } catch (Throwable e)
        {
            // Any Throwable, such as one from a null manager, is logged and reported to the caller
            // as false.
            Logger.printException("NavigationUtil", e);
        }
        return false;
    }

    /**
     * 显示子Fragment
     * 
     * @param fragment 子Fragment
     * @param tag 标签
     * @return true表示显示成功
     */
    public static boolean showSubFragment(Fragment fragment, String tag) {
        try {
            // Sub fragments are added with no custom animation (resource id 0).
            return showFragmentWithType(fragment, tag, FragmentType.Type_Sub_Flag, 0);
        } catch (Exception e) {
            Logger.error(TAG, "show sub fragement error");
        }
        return false;
    }

    /**
     * 弹出所有Fragment
     * 清空返回栈和堆栈
     * 
     * @param activity Activity对象
     * @return true表示清空成功
     */
    public static boolean popAllFragments(FragmentActivity activity) {
        // A null name with INCLUSIVE pops every back-stack entry, whether it came from a replace
        // or an add. fragmentStack is then cleared to match, and the call reports true
        // unconditionally.
        activity.getSupportFragmentManager().popBackStack(null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
        clearStack();
        return true;
    }
    
    /**
     * 空实现
     * 
     * @param activity Activity对象
     * @param layoutResId 资源ID
     * @param tag 标签
     */
    public static void showFragmentByTag(FragmentActivity activity,
            int layoutResId, String tag) {
    }

    /**
     * 显示主Fragment
     * 
     * @param fragment 主Fragment
     * @param tag 标签
     * @return true表示显示成功
     */
    public static boolean showMainFragment(Fragment fragment, String tag) {
        return showMainFragmentAnimated(fragment, tag, 0);
    }

    /**
     * 显示主Fragment（支持自定义动画）
     * 
     * @param fragment 主Fragment
     * @param tag 标签
     * @param animationResId 动画资源ID
     * @return true表示显示成功
     */
    public static boolean showMainFragmentAnimated(Fragment fragment,
            String tag, int animationResId) {
        try {
            return showFragmentWithType(fragment, tag, FragmentType.Type_Main_Flag,
                    animationResId);
        } catch (Throwable e) {
            Logger.error(TAG, "show main fragement error");
        }
        return false;
    }

    /**
     * 根据类型显示Fragment
     * 
     * @param fragment 要显示的Fragment
     * @param tag Fragment标签
     * @param type Fragment类型
     * @param animationResId 动画资源ID
     * @return true表示显示成功
     */
    private static boolean showFragmentWithType(Fragment fragment, String tag,
            FragmentType type, int animationResId)
    {
        // This always uses MainActivity.Instance's manager, whichever activity the caller is in.
        FragmentTransaction transaction = MainActivity.Instance.getSupportFragmentManager()
                .beginTransaction();

        // 设置动画（如果指定）
        if (animationResId != 0)
        {
            // Only an enter animation is set; an exit of 0 means the fragment being hidden goes
            // without one.
            transaction.setCustomAnimations(animationResId, 0);
        }

        // 添加Fragment到App_Child
        transaction.add(R.id.app_child_layout, fragment, tag);

        // 隐藏堆栈顶部的Fragment
        if (fragmentStack.size() > 0)
        {
            // The previous top is hidden rather than removed, so it keeps its state and is shown
            // again when Back reverses this transaction.
            transaction.hide(fragmentStack.get(fragmentStack.size() - 1).second);
        }

        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);

        // 添加到返回栈
        transaction.addToBackStack(tag);

        // 加入堆栈
        pushFragment(fragment, tag);

        // fragmentStack was pushed before this commit, so getTopFragment and getTopTag see the new
        // fragment at once, even though the transaction itself executes later.
        transaction.commitAllowingStateLoss();

        return true;
    }

    /**
     * 添加Fragment到堆栈
     */
    static void pushFragment(Fragment fragment, String tag) {
        // Each pair stores the tag first and the fragment second; lookups match on first and
        // callers get second.
        Pair<String, Fragment> entry = new Pair<String, Fragment>(tag, fragment);
        fragmentStack.push(entry);
    }

    /**
     * 根据标签查找Fragment
     * 
     * @param tag 标签
     * @return 找到的Fragment，如果未找到则返回null
     */
    public static Fragment findFragmentByTag(String tag) {
        Fragment fragment = null;

        // Null or empty tags never match anything.
        if (StringUtils.isEmpty(tag))
            return null;

        // 遍历堆栈查找
        for (int i = 0; i < fragmentStack.size(); i++)
        {
            Pair<String, Fragment> item = fragmentStack.get(i);
            // The scan runs from the bottom, so when tags are duplicated the earliest pushed
            // fragment is returned.
            if (item.first.equals(tag))
            {
                fragment = item.second;
                break;
            }
        }

        return fragment;
    }

    /**
     * 从堆栈中弹出N个Fragment
     */
    static void popStackEntries(int count) {
        // Example: count 3 on a stack of 2 pops both and logs one error; underflow never throws.
        for (int i = 0; i < count; i++)
        {
            if (fragmentStack.size() > 0) {
                Pair<String, Fragment> removed = fragmentStack.pop();
                Logger.debug(TAG, "pop fragment:" + removed.first);
            } else {
                Logger.error(TAG, "pop fragment error");
            }
        }
    }

    /**
     * 清空Fragment堆栈
     */
    static void clearStack() {
        // This clears only this record; the FragmentManager's back stack is untouched here.
        fragmentStack.clear();
    }
    
    /**
     * 获取顶部Fragment
     */
    public static Fragment getTopFragment()
    {
        // Returns null when nothing was stacked, which includes the case where only replace calls
        // have run.
        return fragmentStack.size() > 0 ? fragmentStack.get(fragmentStack.size() - 1).second : null;
    }

    /**
     * 获取顶部Fragment的标签
     */
    public static String getTopTag()
    {
        // Falls back to MAIN_FRAGMENT when the stack is empty, so callers always receive a
        // non-null tag.
        return fragmentStack.size() > 0 ? fragmentStack.get(fragmentStack.size() - 1).first : MAIN_FRAGMENT;
    }
}
