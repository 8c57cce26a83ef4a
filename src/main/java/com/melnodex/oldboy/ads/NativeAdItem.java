package com.melnodex.oldboy.ads;

import android.view.View;

/**
 * wrap native ad data
 */
public abstract class NativeAdItem {
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean isApp() {
        return app;
    }

    public void setApp(boolean app) {
        this.app = app;
    }

    private String title; // 广告标题
    private String imgUrl; // 广告图片地址
    private String desc; // 广告描述
    private boolean app; // true 表示应用，false表示普通网页

    // call it after this ad exposured in screen
    public abstract void onExposured(View view);

    // call it after this ad do something and need to send click message
    public abstract void onClicked(View view);
}
