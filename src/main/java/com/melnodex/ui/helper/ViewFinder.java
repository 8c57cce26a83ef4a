/*
 * Wraps one root view so callers can find views by id inside it or get the root back.
 */
package com.melnodex.ui.helper;

import android.view.View;

/** Looks up views below one root. */
public class ViewFinder {
    private final View root;

    public ViewFinder(View root) {
        this.root = root;
    }

    public View findView(int id) {
        return root.findViewById(id);
    }

    public View getRootView() {
        return root;
    }
}
