/*
 * Shows each DownloadTask as one numbered line of text in the item_common_textview layout. It
 * plugs into BaseCommonAdapter through getLayoutId, createHolder and bindItem. The holder made by
 * findHolder is stored as the view's tag and later passed back to bindItem, which casts it to
 * TextHolder.
 */
package com.melnodex.oldboy.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.model.DownloadTask;

import java.util.Locale;

/**
 * 专门用于生成标题文字的adapter: 若带序号，则序号从1到n
 */
public class TextAdapter extends BaseCommonAdapter {
    public class TextViewHolder {
        public TextView textView;
    }

    public TextAdapter(Context context) {
        super(context);
    }

    public TextAdapter(Context context, int displayOption) {
        super(context, displayOption);
    }

    @Override
    protected Object createHolder(View convertView) {
        return findHolder(convertView);
    }

    @Override
    protected void bindItem(Object o, int position) {
        // The cast holds because createHolder always returns a TextHolder.
        bindText((AlbumHolders.TextHolder) o, position);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_common_textview;
    }

    /**
     * The holder is set as the view's tag and read back, so the tag and the returned object are
     * the same holder.
     */
    protected AlbumHolders.TextHolder findHolder(View convertView) {
        AlbumHolders.TextHolder holder = new AlbumHolders.TextHolder();
        holder.titleView = (TextView) convertView.findViewById(R.id.content_tv);
        convertView.setTag(holder);
        return (AlbumHolders.TextHolder) convertView.getTag();
    }

    protected void bindText(AlbumHolders.TextHolder holder, int position) {
        // A null or empty list leaves the text as it was.
        if (null == items || items.size() == 0) {
        } else {
            DownloadTask item = (DownloadTask) getItem(position);

            // Position 0 gives "1. " plus the title, and the number is formatted with the default
            // locale.
            String title = String.format(Locale.getDefault(), "%d. %s", position + 1, item.title);
            holder.titleView.setText(title);
        }
    }
}
