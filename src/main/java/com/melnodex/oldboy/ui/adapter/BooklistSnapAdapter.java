/*
 * Lists DownloadTask albums in a list that can be collapsed to maxCount rows or expanded to show
 * all of them. While collapsed and there are more than maxCount items, the last visible row
 * becomes a "更多>>" (more) row. While expanded, an extra "收起<<" (collapse) row follows the items.
 * getCount and getView must agree on which positions are these control rows, and toggleCollapsed
 * switches between the two layouts and refreshes. setData replaces the list and refreshes.
 */
package com.melnodex.oldboy.ui.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.model.DownloadTask;
import com.melnodex.oldboy.model.MediaType;
import com.melnodex.oldboy.model.TaskList;
import com.melnodex.oldboy.ui.format.ImageLoadHelper;

/**
 * 专辑列表适配器，收起时最多显示 maxCount 项
 */
public class BooklistSnapAdapter extends BaseListAdapter<DownloadTask> {
	private static final String TAG = "BooklistSnapAdapter";
	private static final int COLORS[] = new int[] { Color.rgb(255, 135, 40),
			Color.rgb(132, 71, 148), Color.rgb(243, 97, 99),
			Color.rgb(86, 157, 224), Color.rgb(43, 198, 200),
			Color.rgb(96, 194, 73), Color.rgb(218, 159, 0) };

	/**
	 * Title color used for the more and collapse rows.
	 */
	private static final int TEXT_COLOR = Color.rgb(51, 51, 51);
	private String sourceName;
	protected int offset = 0;
	/**
	 * Replaced by the constructor argument. It is both the collapsed row limit and the position
	 * after which the more row appears.
	 */
	protected int maxCount = Integer.MAX_VALUE;
	/**
	 * Starts true, so the list first shows at most maxCount rows.
	 */
	protected boolean collapsed = true;

	public BooklistSnapAdapter(int maxCnt) {
		maxCount = maxCnt;
	}

	public void setData(TaskList info, String name) {
		items = info;
		sourceName = name;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Collapsed with 10 items and maxCount 4 gives 4 rows; expanded gives 11, since the extra
		// row is the "collapse" row placed after the last item. No items give no rows.
		int count = items == null ? 0 : items.size();
		if(collapsed)
			return Math.min(count, maxCount);
		else
			return count == 0 ? 0 : count+1;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parentView) {
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.item_home_header,
					parentView, false);
			SnapViewHolder holder = new SnapViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.item_title);
			holder.coverView = (ImageView) convertView.findViewById(R.id.item_img);
			holder.tracksView = (TextView) convertView.findViewById(R.id.item_tracks);
			holder.typeIconView = (ImageView) convertView.findViewById(R.id.item_type_icon);
			convertView.setTag(holder);
		}
		// The holder comes from the tag set at inflation, so recycled rows skip the view lookups.
		SnapViewHolder holder = (SnapViewHolder) convertView.getTag();
		if (null == items || items.size() == 0) {
			convertView = null;
		} else {
			// With 10 items and maxCount 4, positions 0 to 2 show items and position 3 shows
			// "更多>>". With exactly 4 items, position 3 shows the fourth item, because the size is
			// not greater than maxCount.
			if(collapsed&&position ==  (maxCount - 1)&&items.size() > maxCount) {
				holder.titleView.setTextColor(TEXT_COLOR);
				holder.titleView.setText("更多>>");
				clearItem(holder);
			} else if(!collapsed && position == items.size()) {
				holder.titleView.setTextColor(TEXT_COLOR);
				holder.titleView.setText("收起<<");
				clearItem(holder);
			} else {
				DownloadTask item = items.get(position);
				holder.titleView.setText(item.title);
				// An item with resourceId -1 loads no cover, and setImageResource(0) clears any
				// image left from a recycled row.
				if(item.resourceId != -1)
					ImageLoadHelper.displayImageWithOptions(item.imageUrl, holder.coverView, ImageLoadHelper.getOptions(R.drawable.default_dance_square_cover, 0));
				else
					holder.coverView.setImageResource(0);
				holder.tracksView.setText(item.childCount+"个视频");
				// A recycled row's icon is cleared for a non-video item.
				if(MediaType.Video == item.mediaType)
					holder.typeIconView.setImageResource(R.drawable.icon_video);
				else
					holder.typeIconView.setImageResource(0);
			}
		}
		return convertView;
	}

	/** A more or collapse row shows no cover, count or icon of an earlier item. */
	private void clearItem(SnapViewHolder holder) {
		holder.coverView.setImageResource(0);
		holder.tracksView.setText("");
		holder.typeIconView.setImageResource(0);
	}

	public int getOffset() {
		return offset;
	}

	/**
	 * Refreshing makes the list read getCount again, so the row count switches between min(count,
	 * maxCount) and count+1.
	 */
	public void toggleCollapsed() {
		collapsed = !collapsed;
		notifyDataSetChanged();
	}


	/**
	 * Kept as the row's tag, so getView can rebind a recycled row without new lookups.
	 */
	class SnapViewHolder {
		public TextView titleView;

		private ImageView coverView;
		private TextView tracksView;
		private ImageView typeIconView;
	}
}
