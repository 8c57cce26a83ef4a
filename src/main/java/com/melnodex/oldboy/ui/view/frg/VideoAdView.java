/*
 * Shows one native ad made of an image, a title, an action label, a close button and countdown
 * text, with a looping loading animation while no ad is visible. showAd starts the image load,
 * records the exposure and logs a show event, and the ad panel appears only once the image has
 * loaded. A DelayTimer tick counts remainingSeconds down; once past zero it stops the timer and
 * tells the AdListener the ad is finished. onAdError resets the view and sends the same notice at
 * once. Every child view is looked up by id in the inflated layout, so the constructor must
 * inflate before bindViews runs.
 */
package com.melnodex.oldboy.ui.view.frg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.app.log.Logger;
import com.melnodex.app.util.DelayTimer;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.thirdparty.ad.AdCallback;
import com.melnodex.oldboy.ads.NativeAdItem;
import com.melnodex.oldboy.thirdparty.analytics.ThirdPartyAnalytics;
import com.melnodex.oldboy.ui.format.ImageLoadHelper;
import com.melnodex.ui.util.ViewUtil;
import com.melnodex.ui.widget.DuoImageView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Locale;

public class VideoAdView extends RelativeLayout implements View.OnClickListener, AdCallback {
    private static final String ACTION_CLICK = "ad_click";
    private static final String ACTION_SHOW = "ad_show";
    private static final String EVENT_CATEGORY = "GDT_AD_EVENT";

    private int adPosition;

    /**
     * Each tick lowers remainingSeconds by one and shows the new value; the tick that reaches -1
     * cancels the timer and calls onAdFinished instead. Example: starting from 2, the ticks show 1
     * and then 0, and the third tick finishes, so the notice comes one tick after the display
     * reads 0.
     */
    private DelayTimer.TickListener countdownListener = new DelayTimer.TickListener() {
        @Override
        public void onTick() {
            remainingSeconds--;
            if (remainingSeconds == -1) {
                countdownTimer.cancel();
                if (adListener != null) {
                    adListener.onAdFinished();
                }
            } else {
                clockView.setText(String.format(Locale.getDefault(), "广告倒计时%d秒", remainingSeconds));
            }
        }
    };
    /**
     * Milliseconds passed to DelayTimer.start.
     */
    private long countdownInterval = 1000L;
    private DelayTimer countdownTimer = new DelayTimer(countdownListener);
    private Context context;
    /**
     * Zero until a countdown starts; isCountdownFinished treats zero or less as finished.
     */
    private int remainingSeconds = 0;
    private AdListener adListener = null;
    private NativeAdItem currentAd = null;
    private TextView titleView = null;
    private TextView clockView = null;
    private DuoImageView closeButton = null;
    private View clickAdView = null;

    public VideoAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.video_ad_view, this);
        bindViews(context, attrs);
        initViews();
    }

    public VideoAdView(Context context) {
        this(context, null);
    }

    private void initViews() {
    }

    public boolean onAdEvent(String what, int position, int msg) {
        return false;
    }

    private void setAdPanelVis(boolean isVis) {
        // If the layout has no ad_layout view, this does nothing.
        View panel = findViewById(R.id.ad_layout);
        if (panel != null) {
            panel.setVisibility(isVis ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns to the waiting look: spinner on, panel hidden and countdown at zero. The timer is
     * not stopped here.
     */
    private void resetAd() {
        setLoadingVisible(R.id.no_ad_loading, true);
        setAdPanelVis(false);
        remainingSeconds = 0;
    }

    /**
     * 设置广告加载框的可见性
     *
     * @param resId     控件id
     * @param isVisible 是否显示加载框
     */
    private void setLoadingVisible(int resId, boolean isVisible) {
        // Only an ImageView whose drawable is an AnimationDrawable is changed. The animation
        // starts or stops together with the visibility, so a hidden spinner doesn't keep
        // animating.
        ImageView iv = (ImageView) findViewById(resId);

        if (iv != null && iv.getDrawable() instanceof AnimationDrawable) {
            AnimationDrawable drawable = (AnimationDrawable) iv.getDrawable();
            if (isVisible) {
                iv.setVisibility(View.VISIBLE);
                drawable.start();
            } else {
                iv.setVisibility(View.GONE);
                drawable.stop();
            }
        }
    }

    /**
     * Hides the whole view, clears the ad image with resource 0 so no earlier picture remains, and
     * stops both spinners.
     */
    public void hideAd() {
        setVisibility(View.GONE);
        setAdPanelVis(false);
        ImageView adImg = (ImageView) findViewById(R.id.gdt_ad_img);
        if (adImg != null) {
            adImg.setImageResource(0);
        }
        setLoadingVisible(R.id.no_ad_loading, false);
        setLoadingVisible(R.id.item_loading, false);
    }

    /**
     * 设置广告标题
     */
    public void setTitle(String text) {
        ViewUtil.setText(this, R.id.item_title_tv, text);
    }

    private void bindViews(Context context, AttributeSet attrs) {
        ImageView adImage = (ImageView) findViewById(R.id.gdt_ad_img);
        adImage.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.item_title_tv);
        clockView = (TextView) findViewById(R.id.clock_tv);

        closeButton = (DuoImageView) findViewById(R.id.btn_close_ad);
        closeButton.setOnClickListener(this);

        clickAdView = findViewById(R.id.click_ad_tv);
    }

    @Override
    public void showAd(final NativeAdItem ad) {
        // If the layout has no ad image view, everything below is skipped, including the exposure
        // report and the show event.
        ImageView ivAd = (ImageView) findViewById(R.id.gdt_ad_img);

        if (ivAd != null) {
            Logger.debug("adlog", "显示广告：" + ad.getTitle() + "\n" + ad.getImgUrl());
            ImageLoadHelper.displayImageWithListener(ad.getImgUrl(),
                    ivAd, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            Logger.debug("ImageLoader", ad.getTitle() + "  load failed:");
                        }

                        // Only a finished image load reveals the panel and stops the spinner; a
                        // failed load is just logged and the panel stays hidden.
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            setLoadingVisible(R.id.no_ad_loading, false);
                            setAdPanelVis(true);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
            // Stored so the click handler can check that an ad is being shown.
            this.currentAd = ad;
            ad.onExposured(this);
            // The label text depends on whether the ad is an app, and the label view also gets
            // this view as its click listener.
            if (ad.isApp()) {
                ViewUtil.setTextAndClick(this, R.id.click_ad_tv, "点击下载", this);
            } else {
                ViewUtil.setTextAndClick(this, R.id.click_ad_tv, "查看详情", this);
            }
            ThirdPartyAnalytics.Ins_Analytics.logEvent(EVENT_CATEGORY, ACTION_SHOW);
        }
    }

    private void startCountdown(int seconds) {
        remainingSeconds = seconds;
        countdownTimer.start(countdownInterval);
    }

    /**
     * Unlike the close button, an error also cancels the timer and tells the listener the ad is
     * finished.
     */
    @Override
    public void onAdError(int adSource) {
        resetAd();
        countdownTimer.cancel();
        if (adListener != null) {
            adListener.onAdFinished();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Closing only swaps the panel for the spinner; the timer keeps running and the
            // listener is not told.
            case R.id.btn_close_ad:
                setLoadingVisible(R.id.no_ad_loading, true);
                setAdPanelVis(false);
                break;

            case R.id.click_ad_tv:
                // Clicks that come before any showAd call are ignored.
                if (currentAd != null) {
                    handleAdClick();
                }
                break;

            default:
                break;
        }
    }

    private void handleAdClick() {
    }

    private void reportClick() {
        currentAd.onClicked(clickAdView);
        ThirdPartyAnalytics.Ins_Analytics.logEvent(EVENT_CATEGORY,
                ACTION_CLICK);
    }

    /**
     * Also true before any countdown has started, because remainingSeconds starts at zero.
     */
    public boolean isCountdownFinished() {
        return remainingSeconds <= 0;
    }

    public void setListener(AdListener l) {
        adListener = l;
    }

    public interface AdListener {
        void onAdFinished();

        void onAdSkipped();
    }
}
