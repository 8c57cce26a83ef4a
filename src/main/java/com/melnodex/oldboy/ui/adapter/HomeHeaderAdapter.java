/*
 * Fills the grid cells of BaseCommonAdapter with DownloadTask albums, each cell showing a title,
 * cover, child count and a video icon. It extends the raw BaseCommonAdapter, so the holder type is
 * Object, and bindItem and createHolder cast to AlbumHolders.AlbumHolder.
 */
package com.melnodex.oldboy.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.model.DownloadTask;
import com.melnodex.oldboy.model.MediaType;
import com.melnodex.oldboy.ui.format.ImageLoadHelper;

public class HomeHeaderAdapter extends BaseCommonAdapter {

    /**
     * Uses one column, the single-argument BaseCommonAdapter default.
     */
    public HomeHeaderAdapter(Context context) {
        super(context);

    }

    public HomeHeaderAdapter(Context context, int columns) {
        super(context, columns);
    }

    protected AlbumHolders.AlbumHolder buildHolder(View v) {
        AlbumHolders.AlbumHolder holder = new AlbumHolders.AlbumHolder();
        holder.titleView = (TextView) v.findViewById(R.id.item_title);
        holder.coverView = (ImageView) v.findViewById(R.id.item_img);
        holder.countView = (TextView) v.findViewById(R.id.item_tracks);
        holder.typeIconView = (ImageView) v.findViewById(R.id.item_type_icon);

        // BaseCommonAdapter.getView later replaces this tag with the item index on bound cells, so
        // the holder is reached through RowHolder instead.
        v.setTag(holder);
        return (AlbumHolders.AlbumHolder) v.getTag();

    }

    protected void fillHolder(AlbumHolders.AlbumHolder holder, int pos) {
        // A position past the end, such as the hidden cells of a last partial row, skips binding.
        if (items == null || items.size() == 0 || pos >= items.size())
            return;

        DownloadTask albumData = (DownloadTask) items.get(pos);
        holder.titleView.setText(albumData.title);
        ImageLoadHelper.displayImage(albumData.imageUrl, holder.coverView);
        // The count label shows the child count followed by the video suffix.
        holder.countView.setText(albumData.childCount + "个视频");

        // Other media types leave the icon view untouched.
        if (MediaType.Video == albumData.mediaType) {
            holder.typeIconView.setImageResource(R.drawable.icon_video);
        }


    }

    @Override
    protected void bindItem(Object o, int position) {
        fillHolder((AlbumHolders.AlbumHolder) o, position);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_home_header;
    }

    @Override
    protected Object createHolder(View view) {
        return buildHolder(view);
    }

}
