/*
 * Re-binds one visible row in place by mapping its data position to a child index; position 5, one
 * header and first visible 3 give child 3. Rows that are off screen are skipped.
 */
package com.melnodex.ui.util;

import android.widget.Adapter;
import android.widget.ListView;

public class ListViewUtils {
    /** Redraws one row in place when it is visible. */
    public static void refreshItem(ListView listView, Adapter adapter, int position) {
        int child = position + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition();
        if (child >= 0 && child < listView.getChildCount()) {
            adapter.getView(position, listView.getChildAt(child), listView);
        }
    }
}
