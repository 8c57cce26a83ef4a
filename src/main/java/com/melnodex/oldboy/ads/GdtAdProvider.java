package com.melnodex.oldboy.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.app.util.ClickGuard;
import com.melnodex.dynamicdex.DuoMobAdUtils;
import com.melnodex.mobads.gdt.IGdtNativeAd;
import com.melnodex.mobads.gdt.IGdtNativeAdDataRef;
import com.melnodex.mobads.gdt.IGdtNativeAdListener;
import com.melnodex.mobads.gdt.IGdtSplashAdListener;
import com.melnodex.oldboy.AppInfo;
import com.melnodex.oldboy.log.LogUtil;
import com.melnodex.oldboy.session.ConfigManager;

import java.util.List;

public class GdtAdProvider implements AdProvider {

    private static final String TAG = "DuoMobGDTAdUtil";

    private static GdtAdProvider instance;

    private Context context = null;
    private String appId = AdConfig.GDT_APP_ID;
    private String posId = AdConfig.GDT_STREAM_AD_ID; // 集市流广告
    private int index = 0;
    private IGdtNativeAd nativeAd;
    private List<IGdtNativeAdDataRef> adRefs;
    private boolean loading = false;

    private String splashAppId = AdConfig.GDT_APP_ID;
    private String splashPosId = AdConfig.GDT_STREAM_AD_ID;

    public static GdtAdProvider getInstance() {
        if (instance == null) {
            instance = new GdtAdProvider();
        }
        return instance;
    }

    private GdtAdProvider() {
    }


    @Override
    public void showSplashAd(Activity activity, ViewGroup parent, final AdListener listener) {
        IGdtSplashAdListener gdtListener = new IGdtSplashAdListener() {
            @Override
            public void onADDismissed() {
                if (listener != null) {
                    listener.onAdDismissed();
                }
            }

            @Override
            public void onNoAD(int v) {
                if (listener != null) {
                    listener.onAdFailed("no ad");
                }
            }

            @Override
            public void onADPresent() {
                if (listener != null) {
                    listener.onAdPresented();
                }
            }

            @Override
            public void onADClicked() {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }
        };
        try {
            DuoMobAdUtils.Ins.GdtIns.getSplashAd(activity, parent, splashAppId, splashPosId, gdtListener);
        } catch (Exception e) {
            if (listener != null) {
                listener.onAdFailed("show failed");
            }
        }

    }

    @Override
    public void loadAd(Activity activity) {
        if (loading) {
            return;
        }
        loading = true;
        try {
            nativeAd = DuoMobAdUtils.Ins.GdtIns.getNativeAd(AppInfo.CONTEXT, appId, posId, new IGdtNativeAdListener() {

                @Override
                public void onADLoaded(List<IGdtNativeAdDataRef> list) {
                    loading = false;
                    if (adRefs == null) {
                        adRefs = list;
                        LogUtil.verbose(TAG, "get " + adRefs.size() + " ad initially.");
                    } else {
                        adRefs.addAll(list);
                        LogUtil.verbose(TAG, "append " + list.size() + "ad, now total " + adRefs.size() + "ad.");
                    }
                }

                @Override
                public void onADStatusChanged(IGdtNativeAdDataRef iGdtNativeAdDataRef) {

                }

                @Override
                public void onADError(IGdtNativeAdDataRef iGdtNativeAdDataRef, int i) {
                    LogUtil.verbose(TAG, "onGDTNativeAdFail");
                    loading = false;
                }

                @Override
                public void onNoAD(int i) {
                    loading = false;
                }
            });

            nativeAd.loadAD(6);
            LogUtil.verbose(TAG, "loadAD when initializing.");
        } catch (Exception e) {
            LogUtil.verbose(TAG, "loadAD error!");
            e.printStackTrace();
            loading = false;
        }
    }

    @Override
    public boolean isAdReady(Activity activity) {
        boolean ret = adRefs != null;
        if (!ret) {
            loadAd(activity);
        }
        return ret;
    }

    @Override
    public void clear() {
        nativeAd = null;
        adRefs = null;
        index = 0;
    }

    private void loadMoreAd() {
        try {
            if (nativeAd != null) {
                nativeAd.loadAD(6);
                LogUtil.verbose(TAG, "loadMoreAD.");
            }
        } catch (Exception e) {
            LogUtil.verbose(TAG, "loadMoreAD error!");
            e.printStackTrace();
        }
    }

    @Override
    public NativeAdItem getNextAd() {
        IGdtNativeAdDataRef ref = null;
        if (adRefs != null) {
            if (index < adRefs.size()) {
                // close to the end, fetch more in advance
                if (index >= adRefs.size() - 3) {
                    loadMoreAd();
                }
                ref = adRefs.get(index);
                index++;
            } else {
                // all shown, wait for loading
                loadMoreAd();
            }
        }

        if (ref == null) {
            return null;
        }
        final IGdtNativeAdDataRef adRef = ref;
        NativeAdItem item = new NativeAdItem() {

            @Override
            public void onClicked(final View view) {
                LogUtil.verbose(TAG, "click AD");
                if (this.isApp()) {
                    if (ClickGuard.shouldConfirmClick()) {
                        if ("true".equalsIgnoreCase((String) ConfigManager.getInstance().getValue(ConfigManager.SHOW_ALERT_WHEN_CLICK_AD))) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                            builder.setTitle("提示")
                                    .setMessage("确认要下载“" + adRef.getTitle() + "”吗？")
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            adRef.onClicked(view);
                                        }
                                    })
                                    .setNegativeButton("取消", null)
                                    .show();
                        } else {
                            adRef.onClicked(view);
                        }
                    } else {
                        adRef.onClicked(view);
                    }
                } else {
                    adRef.onClicked(view);
                }
            }

            @Override
            public void onExposured(View view) {
                adRef.onExposured(view);
            }
        };
        item.setTitle(ref.getTitle());
        item.setImgUrl(ref.getImgUrl());
        item.setApp(ref.isAPP());
        item.setDesc(ref.getDesc());
        return item;
    }
}
