/*
 * Shows a list of DownloadTask videos with native feed ads mixed in at configured positions. When
 * the config switch enables stream ads, list position adStartPos and every interval-th position
 * after it are ad slots. Every other position is mapped back to a data index by subtracting the ad
 * slots before it. Each ad is fetched from AdManager the first time its slot is shown and is
 * cached by position in adMap, so the same ad comes back on scroll. Video rows show the title,
 * duration and play count, play the whole list from that item on click, and offer download and
 * share buttons that depend on the source and config.
 */
package com.melnodex.oldboy.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.base.util.StringUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.ads.AdManager;
import com.melnodex.oldboy.ads.NativeAdItem;
import com.melnodex.oldboy.download.DownloadManager;
import com.melnodex.oldboy.b.stats.UserLogReporter;
import com.melnodex.oldboy.ad.PlayerFactory;
import com.melnodex.oldboy.model.DownloadTask;
import com.melnodex.oldboy.model.SourceType;
import com.melnodex.oldboy.session.ConfigManager;
import com.melnodex.oldboy.thirdparty.share.ShareManager;
import com.melnodex.oldboy.ui.format.FormatUtil;
import com.melnodex.oldboy.ui.format.ImageLoadHelper;
import com.melnodex.oldboy.ui.view.MainActivity;

import java.util.HashMap;

public class VideoListAdapter extends BaseListAdapter<DownloadTask> {

    /**
     * Base of the share link, to which a "ddvid" or "ykvid" parameter is appended.
     */
    private static final String SHARE_URL = "http://videos.example/bama/share/index.htm?";
    /**
     * Stays 0 when ads are off, but then adStartPos is so large that the modulo in getView is
     * never reached.
     */
    private int interval = 0;
    private int adStartPos;
    /**
     * Keyed by list position, so a slot keeps the same ad across rebinds.
     */
    private HashMap<Integer, NativeAdItem> adMap = new HashMap<Integer, NativeAdItem>();
    /**
     * Parent task whose resourceId is paired with each item's id to ask DownloadManager whether
     * that item is already queued.
     */
    private DownloadTask anchorItem;
    /**
     * When false, getView leaves the download button untouched.
     */
    private boolean downloadEnabled = true;

    public VideoListAdapter(DownloadTask anchorTask) {
        anchorItem = anchorTask;
        String adSwitch = (String) ConfigManager.getInstance().getValue(ConfigManager.STREAM_AD_ENABLE);
        // Ads are on only when the config value equals "true", ignoring case.
        if ("true".equalsIgnoreCase(adSwitch)) {
            adStartPos = (int) ConfigManager.getInstance().getValue(ConfigManager.STREAM_AD_START_POS);
            interval = (int) ConfigManager.getInstance().getValue(ConfigManager.STREAM_AD_INTERVAL);
            // Starts loading the feed ads, so getNextAd has ads to hand out.
            AdManager.getProvider().isAdReady(MainActivity.Instance);
        } else {
            // A start position this large puts no practical list position in an ad slot.
            adStartPos = 99999999;
        }
    }

    public void setDownloadEnabled(boolean enabled) {
        downloadEnabled = enabled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //视频信息流广告
        if (position >= adStartPos && (position - adStartPos) % interval == 0) {
            NativeAdItem adItem = null;
            if (adMap.containsKey(position)) {
                adItem = adMap.get(position);
            } else {
                // The provider may have no ad ready and return null.
                adItem = AdManager.getProvider().getNextAd();
            }
            if (null == adItem) {
                // With no ad, a blank placeholder fills the slot. Nothing is cached for it, so a
                // later bind of this position asks the provider again.
                return LayoutInflater.from(MainActivity.Instance).inflate(R.layout.empty_fullline_adview, parent, false);
            }
            adMap.put(position, adItem);
            // Only a view already showing an ad is reused here, because video rows carry a
            // VideoViewHolder tag instead.
            if (convertView == null || (!(convertView.getTag() instanceof NativeAdItem))) {
                convertView = LayoutInflater.from(MainActivity.Instance).inflate(R.layout.stream_ad_view_layout, parent, false);
            }
            if (convertView == null) {
                return null;
            }

            Object tag = convertView.getTag();
            // The view already shows this same ad, so only the exposure is reported again and
            // nothing is rebound.
            if (tag != null && tag instanceof NativeAdItem && (NativeAdItem) tag == adItem) {
                adItem.onExposured(convertView);
                return convertView;
            }
            ImageView imgView = (ImageView) convertView.findViewById(R.id.gdt_ad_image);
            TextView descText = (TextView) convertView.findViewById(R.id.gdt_ad_description);
            TextView tv = (TextView) convertView.findViewById(R.id.gdt_ad_detail_tv);
            ImageLoadHelper.displayImage(adItem.getImgUrl(), imgView);
            descText.setText(adItem.getDesc());
            tv.setText(adItem.isApp() ? "点击下载" : "查看详情");

            final NativeAdItem adForClick = adItem;
            final View viewForClick = convertView;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    adForClick.onClicked(viewForClick);
                }
            });
            // This tag lets the next bind of the view detect that it already shows this ad.
            convertView.setTag(adItem);
            adItem.onExposured(convertView);
        } else {
            // 去掉前面广告占用的位置，得到数据下标
            if (position >= adStartPos) {
                // With adStartPos 3 and interval 5, position 9 becomes 9 - (1 + 6/5) = 7, since
                // the ads at 3 and 8 come before it, and position 4 becomes 3.
                position -= 1 + (position - adStartPos) / interval;
            }
            VideoViewHolder holder;
            // Ad views and any other view without a VideoViewHolder tag are replaced by a fresh
            // video row.
            if (convertView == null || !(convertView.getTag() instanceof VideoViewHolder)) {
                convertView = LayoutInflater.from(MainActivity.Instance)
                        .inflate(R.layout.item_list_video, parent, false);

                holder = new VideoViewHolder();
                holder.avatarView = (ImageView) convertView.findViewById(R.id.item_avater);
                holder.titleView = (TextView) convertView.findViewById(R.id.item_title);
                holder.subtitleView = (TextView) convertView.findViewById(R.id.item_subtitle);
                holder.downloadButton = (Button) convertView.findViewById(R.id.download_btn);
                holder.durationView = (TextView) convertView.findViewById(R.id.item_duration);
                holder.shareButton = (Button) convertView.findViewById(R.id.share_btn);
                convertView.setTag(holder);
            }
            holder = (VideoViewHolder) convertView.getTag();
            if (null == items || items.size() == 0) {
            } else {
                final DownloadTask item = getItem(position);
                ImageLoadHelper.displayImage(item.imageUrl, holder.avatarView);

                // Numbering uses the data index, so ads do not shift the numbers.
                holder.titleView.setText(String.format("%d. %s", (position + 1), item.title));

                // The duration is kept in milliseconds and formatted as seconds.
                String durationText = FormatUtil.formatDuration(item.duration);
                holder.durationView.setText(durationText);

                String countText = FormatUtil.formatCount(item.playCount);
                holder.subtitleView.setText(countText);

                // This config switch is read again on every bind of a video row.
                boolean youkuDownloadEnabled = "true".equalsIgnoreCase((String) ConfigManager.getInstance().getValue(ConfigManager.ENABLE_YOUKU_DOWNLOAD));

                final int itemPosition = position;
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click plays the whole list, starting at this item's data index.
                        PlayerFactory.getActivityPlayer().playList(item, items, itemPosition);
                    }
                });
                if (downloadEnabled) {
                    // Melnodex items can always be downloaded; Youku items only when the switch is
                    // on or a download URL is present.
                    if ((item.source == SourceType.Melnodex || (item.source == SourceType.Youku && (youkuDownloadEnabled || !StringUtils.isEmpty(item.downloadUrl))))) {
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        // An item already queued under the anchor task shows a disabled "已添加"
                        // (added) button.
                        boolean isAdded = DownloadManager.getInstance().hasTask(anchorItem.resourceId, item.resourceId);
                        if (isAdded) {
                            holder.downloadButton.setText("已添加");
                            holder.downloadButton.setEnabled(false);
                        } else {
                            holder.downloadButton.setText("下载");
                            holder.downloadButton.setEnabled(true);
                            // The tag gives clickListener the data index, not the list position.
                            holder.downloadButton.setTag(position);
                            holder.downloadButton.setOnClickListener(clickListener);
                        }
                    } else {
                        holder.downloadButton.setVisibility(View.GONE);
                    }
                }

                holder.shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The share is logged first, and then the message is built with the share
                        // link appended.
                        UserLogReporter.addShareLog(item.resourceId);
                        final String shareTitle = "分享视频"+"   " + "“" + item.title + "”" + "  来自  @视频分享 ，" + "快来看看吧！"+" ";
                        String actionUrl;
                        // Melnodex videos are shared by their own resource id, and all others by
                        // their third-party id.
                        if (item.source == SourceType.Melnodex) {
                            actionUrl = SHARE_URL+"ddvid="+item.resourceId;
                        } else {
                            actionUrl = SHARE_URL+"ykvid="+item.thirdPartyId;
                        }
                        ShareManager.getInstance().share(MainActivity.Instance, item.title, shareTitle + actionUrl, item.imageUrl, actionUrl);
                    }
                });
            }
        }
        return convertView;
    }

    protected static class VideoViewHolder {
        private ImageView avatarView;
        private TextView titleView;
        private TextView subtitleView;
        private Button downloadButton;
        private TextView durationView;
        private Button shareButton;
    }
}
