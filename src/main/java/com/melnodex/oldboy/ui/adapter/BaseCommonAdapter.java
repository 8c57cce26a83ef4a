/*
 * Lays out a flat list of DownloadTask items as a grid inside a list, where each list row is a
 * horizontal LinearLayout holding `columns` item views. List position pos therefore shows items
 * columns*pos through columns*pos+columns-1. A row is built once per recycled view, and its
 * RowHolder keeps each column's view and the holder that createHolder returned for it. Binding
 * then goes through bindItem with the absolute item index. Subclasses supply the layout, the
 * holder type T and the binding.
 */
package com.melnodex.oldboy.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.melnodex.app.util.DisplayUtil;
import com.melnodex.oldboy.model.DownloadTask;

public abstract class BaseCommonAdapter<T> extends BaseListAdapter<DownloadTask> {

    /**
     * Must be at least 1, since getCount and the index arithmetic in getView divide or multiply by
     * it.
     */
    private int columns = 3;
    private int padding = 0;
    private Context context;

    public BaseCommonAdapter(Context context, int columns) {
        this.columns = columns;
        // Set before padding on the next line, because getDefaultPadding reads context to convert
        // dp to pixels.
        this.context = context;
        padding = getDefaultPadding();
    }

    public BaseCommonAdapter(Context context) {
        this(context, 1);
    }

    private View createSpacer() {
        View v = new View(context);
        // Zero width with weight 1 against weight 10 per item: with 3 columns there are 4 spacers,
        // so each item gets 10/34 of the row width.
        v.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        v.setBackgroundColor(Color.parseColor("#ff0000"));
        return v;
    }

    protected int getDefaultPadding() {
        return DisplayUtil.dp2px(context, 10);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        RowHolder rowHolder;
        View rowView = convertView;
        if (convertView == null) {

            // one row holds `columns` item views, each framed by spacers
            LinearLayout row = new LinearLayout(context);
            rowView = row;
            row.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(0, 0, 0, padding);
            rowHolder = new RowHolder();
            for (int i = 0; i < columns; i++) {
                row.addView(createSpacer());

                // Inflated without a parent, so the layout params are set explicitly on the next
                // line instead of coming from the layout file.
                View view = getInflater().inflate(getLayoutId(), null);
                view.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 10));

                row.addView(view);

                rowHolder.itemHolders.append(i, createHolder(view));
                rowHolder.itemViews.append(i, view);
            }
            row.addView(createSpacer());
            rowView.setTag(rowHolder);
        }

        rowHolder = (RowHolder) rowView.getTag();
        // With no items the row is returned as built or recycled, without binding.
        if (items == null || items.size() == 0)
            return rowView;

        for (int i = 0; i < columns; i++) {
            // Example with 3 columns and 7 items: row 2 covers indexes 6, 7 and 8, so 7 and 8 take
            // the INVISIBLE branch and keep their width, leaving item 6 in its column.
            int index = columns * pos + i;
            View v = rowHolder.itemViews.get(i);

            if (index < items.size()) {
                v.setVisibility(View.VISIBLE);
                bindItem(rowHolder.itemHolders.get(i), index);
                // The tag carries the absolute item index so the shared clickListener can tell
                // which item was clicked.
                v.setTag(index);
                v.setOnClickListener(clickListener);
            } else {
                v.setVisibility(View.INVISIBLE);

            }
        }

        return rowView;
    }

    @Override
    public int getCount() {
        // Rounds up to whole rows: 7 items in 3 columns give (7 + 3 - 1) / 3 = 3 rows.
        return items != null ? (columns == 1 ? items.size() : (items.size() + columns - 1) / columns) : 0;
    }

    protected abstract int getLayoutId();

    protected abstract void bindItem(T v, int pos);

    protected abstract T createHolder(View v);

    /**
     * Both arrays are keyed by column index 0 to columns-1 and filled once when the row is built.
     */
    protected class RowHolder {
        public SparseArray<T> itemHolders = new SparseArray<>();
        public SparseArray<View> itemViews = new SparseArray<>();
    }

}
