/*
 * Holds null-tolerant text helpers: setting text by id looks the TextView up under the parent and
 * does nothing when it is absent, and setTextAndClick attaches the listener only to a view it
 * found. removeListItem drops one data item from the adapter and refreshes it.
 */
package com.melnodex.ui.util;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.oldboy.ui.adapter.BaseListAdapter;

public class ViewUtil {
    public static void setText(View parent, int id, CharSequence text) {
        setText((TextView) parent.findViewById(id), text);
    }

    public static void setTextAndClick(View parent, int id, CharSequence text, View.OnClickListener listener) {
        TextView view = (TextView) parent.findViewById(id);
        setText(view, text);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public static void setText(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text);
        }
    }

    /** Removes one item of the list's data and redraws the list. */
    public static void removeListItem(ListView listView, BaseListAdapter<?> adapter, int dataIndex) {
        adapter.removeAt(dataIndex);
        adapter.refresh();
    }
}
