/*
 * Lists DownloadTask albums from a TaskList and, once that list reports it is fully loaded, adds
 * one extra "全部" (all) row after the last album. setData must run first: it stores the list and
 * reads isLoaded only at that moment, so the extra row appears or goes away only on the next
 * setData. getView inflates or reuses a row and hands it to bindItem, which fills it and, if a
 * listener was registered, sends clicks to that listener with the item and its row position.
 */
package com.melnodex.oldboy.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.model.DownloadTask;
import com.melnodex.oldboy.model.TaskList;
import com.melnodex.oldboy.ui.format.ImageLoadHelper;

/**
 * 专辑列表适配器，已加载完时末尾附加“全部”一项
 */
public class AllAlbumAdapter extends BaseListAdapter<DownloadTask> {
	private static final String TAG = "BooklistSnapAdapter";
	private String title;
	/**
	 * Set from TaskList.isLoaded in setData, and it adds one row to getCount.
	 */
	private boolean hasAll = false;
	private ItemClickListener listener = null;
	/**
	 * Starts at 0 and is read only through getSelectedPos.
	 */
	protected int selectedPos = 0;

	public interface ItemClickListener {
		void onItemClick(DownloadTask item, int postion);
	}

	public void setData(TaskList info, String name) {
		items = info;
		hasAll = info.isLoaded();
		title = name;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// For example, 5 loaded albums give 6 rows, the last being "全部", while 5 albums still
		// loading give 5.
		return items == null ? 0 : (hasAll ? (items.size() + 1) : items.size());
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parentView) {
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.item_home_header,
					parentView, false);
			AllAlbumViewHolder holder = new AllAlbumViewHolder();
			holder.titleView = (TextView) convertView
					.findViewById(R.id.item_title);
			holder.coverView = (ImageView) convertView
					.findViewById(R.id.item_img);
			holder.countView = (TextView) convertView
					.findViewById(R.id.item_tracks);
			holder.typeIconView = (ImageView) convertView
					.findViewById(R.id.item_type_icon);
			convertView.setTag(holder);
		}
		// The holder is the tag set when the row was inflated, so a reused row is rebound in
		// place.
		AllAlbumViewHolder holder = (AllAlbumViewHolder) convertView.getTag();
		bindItem(convertView, holder, position);

		return convertView;
	}

	protected void bindItem(View convertView, AllAlbumViewHolder holder,
			final int position) {
		// A null or empty list leaves the row as it was inflated or recycled.
		if (null == items || items.size() == 0) {
		} else {
			// Only the extra row has a position equal to items.size(), so with 5 albums position 5
			// is "全部".
			if(hasAll && (position == items.size()) ) {
				holder.titleView.setText("全部");
				holder.coverView.setImageResource(R.drawable.icon_all_album);
				holder.countView.setText("");
			} else {
				DownloadTask item = items.get(position);
				holder.titleView.setText(item.title);
				ImageLoadHelper.displayImageWithOptions(item.imageUrl ,holder.coverView, ImageLoadHelper.getOptions(R.drawable.default_dance_square_cover, 0));				holder.countView.setText(item.childCount + "个视频");
			}
			// For the "全部" row the listener receives getItem(items.size()) and position
			// items.size().
			if (listener != null) {
				convertView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						listener.onItemClick(getItem(position), position);
					}
				});
			}
		}
	}

	public void setOnItemClickListener(ItemClickListener l) {
		listener = l;
	}

	protected class AllAlbumViewHolder {
		public TextView titleView;

		private ImageView coverView;
		private TextView countView;
		private ImageView typeIconView;
	}

	public int getSelectedPos() {
		return selectedPos;
	}
}
