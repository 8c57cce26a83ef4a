/*
 * Renders each DownloadTask as one download row showing title, cover image, progress bar, a status
 * label with its colour and mask icon, and a percentage text. getView looks up the row's child
 * views once, keeps them in a DownloadViewHolder tag, then binds the task at the position.
 * updateStatus maps the task status to the label, colour, icon and percentage. The delete button's
 * tag holds the row position, and the button shares the adapter's clickListener.
 */
package com.melnodex.oldboy.ui.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.download.DownloadStatus;
import com.melnodex.oldboy.model.DownloadTask;
import com.melnodex.oldboy.ui.format.ImageLoadHelper;

public class DownloadListAdapter extends BaseListAdapter<DownloadTask> {

    private static final String STATUS_FAILED = "下载失败";
    private static final String STATUS_PAUSE = "暂停下载";
    private static final String STATUS_WAITING = "等待下载";
    private static final String STATUS_DOWNLOADING = "正在下载";
    private static final String STATUS_COMPLETED = "下载完成";

    /**
     * Only FAILED uses colorFailed; every other status uses colorNormal.
     */
    private int colorFailed = Color.parseColor("#f56d01");
    private int colorNormal = Color.parseColor("#898989");

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = getInflater()
                    .inflate(R.layout.item_download_list, null);

            DownloadViewHolder holder = new DownloadViewHolder();
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.download_name);

            holder.progressBar = (ProgressBar) convertView
                    .findViewById(R.id.download_progress);
            holder.deleteView = (ImageView) convertView
                    .findViewById(R.id.download_delete_btn);
            holder.statusView = (TextView) convertView
                    .findViewById(R.id.download_status_text);
            holder.maskView = (ImageView) convertView
                    .findViewById(R.id.item_avater_mask);
            holder.avatarView = (ImageView) convertView
                    .findViewById(R.id.item_avater);
            holder.progressTextView = (TextView) convertView
                    .findViewById(R.id.download_progress_text);

            convertView.setTag(holder);
        }

        DownloadViewHolder holder = (DownloadViewHolder) convertView.getTag();
        // With no items the row is returned unbound.
        if (items == null || items.size() == 0)
            return convertView;
        DownloadTask data = items.get(position);
        // updateStatus may reset the bar to 0 afterwards for a completed task.
        holder.progressBar.setProgress(data.progressPercent);
        DownloadStatus status = data.status;
        holder.nameView.setText(data.title);

        // The click listener reads the row position from this tag.
        holder.deleteView.setTag(position);
        holder.deleteView.setOnClickListener(clickListener);
        holder.deleteView.setContentDescription("删除");

        ImageLoadHelper.displayImage(data.imageUrl, holder.avatarView);
        updateStatus(status, data.progressPercent, holder);

        return convertView;
    }

    private void updateStatus(DownloadStatus status, int progress,
                              DownloadViewHolder holder) {

        String statusText;
        // PREPARING, WAITING and any other status keep this default icon_wait mask.
        int maskRid = R.drawable.icon_wait;
        // status must be non-null, since a switch on a null enum reference throws
        // NullPointerException.
        switch (status) {
            case COMPELETED:
                // A completed row shows an empty bar; the mask is hidden and the percentage
                // cleared further down.
                holder.progressBar.setProgress(0);
                statusText = STATUS_COMPLETED;
                // A 0 resource is set only for completed rows, whose mask is made GONE below.
                maskRid = 0;
                break;
            case DOWNLODING:
                statusText = STATUS_DOWNLOADING;
                maskRid = R.drawable.icon_start;
                break;
            case FAILED:
                statusText = STATUS_FAILED;
                maskRid = R.drawable.icon_failed;
                break;
            case PAUSE:
                maskRid = R.drawable.icon_pause;
                statusText = STATUS_PAUSE;
                break;
            case PREPARING:
            case WAITING:
                statusText = STATUS_WAITING;
                break;
            default:
                statusText = STATUS_WAITING;
                break;
        }
        holder.statusView.setTextColor(status == DownloadStatus.FAILED ? colorFailed : colorNormal);
        holder.statusView.setText(statusText);

        holder.maskView.setVisibility(status == DownloadStatus.COMPELETED ? View.GONE : View.VISIBLE);
        holder.maskView.setImageResource(maskRid);
        // Progress 45 on an unfinished task shows "45%"; 0, a negative value or a completed task
        // shows an empty string.
        if (progress <= 0 || status == DownloadStatus.COMPELETED) {
            holder.progressTextView.setText("");
        } else {
            holder.progressTextView.setText(String.format("%s%%", progress));
        }

    }

    private static class DownloadViewHolder {
        private TextView nameView;
        private ProgressBar progressBar;
        private ImageView deleteView;
        private ImageView avatarView;
        private TextView progressTextView;
        private TextView statusView;
        private ImageView maskView;

    }
}
