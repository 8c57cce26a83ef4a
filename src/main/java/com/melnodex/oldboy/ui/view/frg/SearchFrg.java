/*
 * Runs a search screen: a text box with a clear button sits above a container that swaps between a
 * hot-key list and a results list. Hot-key taps, the right button and an initial channel title all
 * go through startSearch, which builds the results fragment once and reuses it for later queries.
 * switchFragment keeps both children added and only hides or shows them, tracking the visible one
 * in currentFragment. The back handler and the left button both read currentFragment to choose
 * between returning to hot keys and leaving the screen. The back handler is registered in
 * createContent and cleared in onDestroyView, so those two calls must stay paired.
 */
package com.melnodex.oldboy.ui.view.frg;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import com.melnodex.app.util.AppUtils;
import com.melnodex.app.util.ClickGuard;
import com.melnodex.app.util.ToastUtils;
import com.melnodex.base.util.StringUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.model.DownloadTask;
import com.melnodex.common.strings.StringResources.Tips;
import com.melnodex.oldboy.thirdparty.analytics.ThirdPartyAnalytics;
import com.melnodex.oldboy.ui.controller.MainDrawerController;
import com.melnodex.oldboy.ui.format.FragmentNavigator;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.ui.helper.ViewFinder;

import java.util.List;

public class SearchFrg extends BaseTitleFrg implements View.OnClickListener {
    /**
     * Incremented on each createContent and put in front of child fragment tags, so tags from an
     * earlier view of any SearchFrg don't match the current ones.
     */
    private static int fragmentCounter = 0;
    private List<String> historyList;
    private ArrayAdapter<String> suggestionAdapter;
    private ImageView clearButton;
    private ViewFinder viewHelper;
    private SearchResultFrg resultFragment;
    /**
     * Consumes back while anything other than the hot-key list is shown, and switches to hot keys.
     * With hot keys shown, or nothing shown yet, it returns false so the drawer handles back as
     * usual.
     */
    private MainDrawerController.BackHandler backHandler = new MainDrawerController.BackHandler() {
        @Override
        public boolean interceptBack() {
            boolean hasCurrent = currentFragment != null;
            boolean showingHotKeys = hasCurrent && (currentFragment == hotKeyFragment);
            if (hasCurrent && !showingHotKeys) {
                showHotKeys();
                return true;
            }
            return false;
        }
    };
    /**
     * Puts the keyword in the box so the clear button and a later right-button search see it,
     * searches with source "hotkey", then hides the keyboard.
     */
    private SearchHotKeyFrg.HotKeyListener hotKeyListener = new SearchHotKeyFrg.HotKeyListener() {
        @Override
        public void onHotKeySelected(String hotKey) {
            searchInput.setText(hotKey);
            startSearch(hotKey, "hotkey");
            AppUtils.hideKeyboard(getHostActivity(), viewHelper.getRootView());
        }
    };
    /**
     * All three callbacks feed the same length check. afterTextChanged runs last with the final
     * text, so its result decides whether the clear button ends up shown.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            onSequenceChanged(sequence);
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            onSequenceChanged(sequence);
        }

        public void afterTextChanged(Editable s) {
            onEditableChanged(s);
        }
    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };
    /**
     * Gaining focus opens the suggestion list only when historyList holds entries, and any
     * exception from showing it is swallowed so a focus change never throws. Losing focus hides
     * the keyboard.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View view, boolean gainFocus) {
            if (gainFocus && historyList != null && (historyList.size() != 0)) {
                try {
                    searchInput.showDropDown();
                } catch (Exception e) {

                }
            }
            if (!gainFocus) {
                AppUtils.hideKeyboard(getActivity(), view);
            }
        }
    };
    /**
     * Read from the host activity when this fragment object is built; switchFragment falls back to
     * the child fragment manager only if this is null.
     */
    private FragmentManager fragmentManager = getHostActivity().getSupportFragmentManager();
    private AutoCompleteTextView searchInput = null;
    private String[] hintArray = null;
    /**
     * Cleared the first time the box is auto-focused, so later view rebuilds of this same instance
     * don't take focus again.
     */
    private boolean autoFocusPending = true;
    private Fragment currentFragment = null;
    /**
     * Built with the fragment so its listener can be set and it can be shown before any search has
     * run.
     */
    private SearchHotKeyFrg hotKeyFragment = new SearchHotKeyFrg();

    @Override
    protected View createContent(ViewGroup container) {
        // Incremented before any switchFragment call below, so every tag built for this view uses
        // the new count.
        ++fragmentCounter;
        View contentView = obtainInflater().inflate(R.layout.fragment_search,
                container, false);
        viewHelper = new ViewFinder(contentView);
        initSearchInput();
        viewHelper.findView(R.id.iv_left_btn).setOnClickListener(this);
        viewHelper.findView(R.id.iv_right_btn).setOnClickListener(this);
        hotKeyFragment.setHotKeyListener(hotKeyListener);
        // A channel title, when present, starts a search at once with source "def_rec" instead of
        // showing hot keys.
        if (this.channelInfo != null
                && !StringUtils.isEmpty(channelInfo.title)) {
            startSearch(channelInfo.title, "def_rec");
        } else {
            showHotKeys();
        }
        onPostInit();

        // Undone by clearBackHandler in onDestroyView.
        MainActivity.Instance.drawerController.setBackHandler(backHandler);
        return contentView;
    }

    private void initSearchInput() {
        searchInput = (AutoCompleteTextView) viewHelper
                .findView(R.id.search_input_edit);
        searchInput.setOnItemClickListener(itemClickListener);
        searchInput.setOnFocusChangeListener(focusListener);
        searchInput.setThreshold(0);
        searchInput.addTextChangedListener(textWatcher);
        searchInput.setOnClickListener(this);

        // A non-empty "search_hot_key" config value replaces the hint; otherwise the hint from the
        // layout stays.
        String hint = ThirdPartyAnalytics.Ins_Analytics.getConfigParam("search_hot_key", "");
        if (!StringUtils.isEmpty(hint)) {
            searchInput.setHint(hint);
        }
        clearButton = (ImageView) viewHelper.findView(R.id.search_clear_btn);
        clearButton.setOnClickListener(this);

        // For "push" the title is only placed in the box and nothing is focused. framePath is
        // dereferenced here, so it must be non-null whenever channelInfo is set.
        if (channelInfo != null && channelInfo.framePath.equals("push")) {
            String keyWord = channelInfo.title;
            searchInput.setText(keyWord);
        } else if (autoFocusPending) {
            autoFocusPending = false;
            searchInput.requestFocus();
            postInputMessage(0, searchInput);
        }
    }

    private void showHotKeys() {
        switchFragment(hotKeyFragment);
    }

    /**
     * The first call builds the results fragment and passes title and source in its arguments
     * bundle, so search() is not called on it. Later calls show the existing fragment and call
     * search() directly, which clears the old results.
     */
    private void startSearch(String title, String source) {
        if (resultFragment == null) {
            DownloadTask item = new DownloadTask();
            item.title = title;
            item.framePath = source;
            resultFragment = new SearchResultFrg();
            resultFragment.setArguments(item.toBundle());

            switchFragment(resultFragment);
        } else {
            switchFragment(resultFragment);
            resultFragment.search(title, source);
        }
    }

    /**
     * Hides the visible child and shows or adds frg in a single transaction. Example: with a
     * counter of 3 the tag is "3" followed by the full class name. frg is added only when no
     * fragment carries that tag and frg isn't already added; otherwise it is just shown.
     * commitAllowingStateLoss lets this run after state has been saved without throwing.
     */
    public void switchFragment(Fragment frg) {
        if (fragmentManager == null) {
            fragmentManager = getChildFragmentManager();
        }
        FragmentTransaction trans = fragmentManager.beginTransaction();
        if (currentFragment != frg) {
            String tag = fragmentCounter + frg.getClass().getName();
            if (currentFragment != null) {
                trans.hide(currentFragment);
            }
            Fragment temp = fragmentManager.findFragmentByTag(tag);
            if (temp == null && !frg.isAdded()) {
                trans.add(R.id.fragment_container, frg, tag);
            } else {
                trans.show(frg);
            }
        } else {
            trans.show(currentFragment);
        }
        trans.commitAllowingStateLoss();
        // Set even when frg was already current; the back handler and left button read this.
        currentFragment = frg;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MainActivity.Instance.drawerController.clearBackHandler();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Follows the same rule as the back handler: results go back to hot keys, otherwise
            // the screen is popped.
            case R.id.iv_left_btn: {
                if (currentFragment != null && currentFragment != hotKeyFragment) {
                    showHotKeys();
                } else {
                    FragmentNavigator.popFragment(getHostActivity());
                }
                break;
            }
            case R.id.iv_right_btn: {
                AppUtils.hideKeyboard(getActivity(), v);
                // The network is checked before the text, so with no network an empty box still
                // shows the no-network tip.
                if (!ClickGuard.isNetworkAvailable()) {
                    ToastUtils.show(Tips.TIP_SEARCH_NONETWORK);
                    return;
                }
                if (this.searchInput.getText() != null
                        && !this.searchInput.getText().toString().equals("")) {
                    // The text is trimmed only here; the emptiness check above uses the raw text.
                    String title = this.searchInput.getText().toString()
                            .trim();
                    startSearch(title, "search_input");
                } else {
                    ToastUtils.show(Tips.TIP_SEARCH_TIP);
                }
                break;
            }
            // Tapping the box reopens the suggestions only when history has entries; otherwise the
            // early return skips the rest of the handler.
            case R.id.search_input_edit: {
                if (this.historyList == null
                        || this.historyList.size() == 0) {
                    return;
                }
                try {
                    this.searchInput.showDropDown();
                } catch (Exception e) {
                }
                break;
            }
            case R.id.search_clear_btn: {
                // Setting empty text fires the watcher, which then hides this button.
                this.searchInput.setText("");
                break;
            }
        }
    }

    private void onPostInit() {
    }

    private void onEditableChanged(Editable s) {
        setClearButtonVisible(s.length() > 0);
    }

    private void onSequenceChanged(CharSequence s) {
        setClearButtonVisible(s.length() > 0);
    }

    /**
     * Visibility and clickability are always changed together; the hidden state uses GONE, so the
     * button takes no space.
     */
    private void setClearButtonVisible(boolean visible) {
        if (visible) {
            this.clearButton.setVisibility(View.VISIBLE);
            this.clearButton.setClickable(true);
        } else {
            this.clearButton.setVisibility(View.GONE);
            this.clearButton.setClickable(false);
        }
    }
}
