/*
 * Lays DownloadTask albums out two per list row, and each half shows a cover, a numbered title,
 * episode progress and a score. getCount halves the item count, rounding up. getView binds data
 * indices position*2 and position*2+1 into the row's two halves, which buildHolder creates once
 * per inflated row and which are kept together in a DoubleRowHolder tag. A half whose index has no
 * item is made invisible. Clicks on a half go to the inherited clickListener, with the data index
 * stored as that half's tag.
 */
package com.melnodex.oldboy.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.model.DownloadTask;
import com.melnodex.oldboy.ui.format.ImageLoadHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 每行显示两个专辑，底部显示评分。
 */
public class DoubleAlbumAdapter extends BaseListAdapter<DownloadTask> {

    // 设置图片异步加载显示Options
    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            // 设置图片Uri为空或是错误的时候显示的图片
            .showImageForEmptyUri(R.drawable.default_dance_square_cover)
            // 设置图片下载期间显示的图片
            .showImageOnLoading(R.drawable.default_dance_square_cover)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {
        // A new row gets both halves' holders built once, and a reused row takes them back from
        // its tag.
        DoubleRowHolder holder;
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.item_list_double_album,
                    parent, false);
            holder = new DoubleRowHolder();
            holder.first = buildHolder(convertView.findViewById(R.id.item_first));
            holder.second = buildHolder(convertView.findViewById(R.id.item_sec));
            convertView.setTag(holder);
        } else {
            holder = (DoubleRowHolder) convertView.getTag();
        }
        if (null == items || items.size() == 0) {
        } else {
            // Row 2 binds data items 4 and 5.
            bindItem(holder.first, position*2);
            bindItem(holder.second, position*2+1);
        }
        return convertView;
    }

    protected void bindItem(DoubleItemHolder holder, int position) {
        DownloadTask item = getItem(position);
        // A null item makes the half INVISIBLE rather than GONE, so it keeps its space and the
        // first half stays the same width.
        if(item == null) {
            holder.itemView.setVisibility(View.INVISIBLE);
        } else {
            // Visibility is reset because a recycled half may have been hidden by an earlier bind.
            holder.itemView.setVisibility(View.VISIBLE);

            ImageLoadHelper.displayImageWithOptions(item.imageUrl, holder.coverView, imageOptions);

            // Numbering uses the data index plus one, so row 0 shows "1." and "2.".
            String title = String.format("%d. %s", position + 1, item.title);
            holder.titleView.setText(title);

            // isEnd true gives "共12集"; false gives "更新至12集".
            String updateInfo = (item.isEnd?"共":"更新至")+item.childCount+"集";
            holder.subtitleView.setText(updateInfo);

            // The tag carries the data index that clickListener receives through the view.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(clickListener);
            holder.scoreView.setVisibility(View.VISIBLE);
            holder.scoreView.setText(item.score + "分");
        }
    }

    /**
     * The lookups are scoped to one half's view, so both halves can use the same child ids.
     */
    protected DoubleItemHolder buildHolder(View itemView){
        DoubleItemHolder holder = new DoubleItemHolder();
        holder.itemView = itemView;
        holder.coverView = (ImageView) itemView.findViewById(R.id.item_cover);
        holder.titleView = (TextView) itemView.findViewById(R.id.item_title);
        holder.subtitleView = (TextView) itemView.findViewById(R.id.item_subtitle);
        holder.playButton = (ImageView) itemView.findViewById(R.id.btn_play);
        holder.playCountView = (TextView) itemView.findViewById(R.id.tv_play_count);
        holder.scoreView = (TextView) itemView.findViewById(R.id.tv_score);
        holder.sourceIconView = (ImageView) itemView.findViewById(R.id.icon_source);
        return holder;
    }

    @Override
    public int getCount() {
        // For example, 5 items give 3 rows, with the last row's second half hidden, and 4 items
        // give 2 rows.
        return items==null ? 0 : (items.size() + 1)/2;
    }

    protected static class DoubleRowHolder {
        public DoubleItemHolder first;
        public DoubleItemHolder second;
    }

    protected static class DoubleItemHolder {
        public View itemView;
        public ImageView coverView;

        public TextView titleView;
        public TextView subtitleView;

        public CheckBox checkBox;
        public ImageView playButton;
        public TextView playCountView;
        public TextView scoreView;
        public ImageView sourceIconView;
    }


}
