package com.melnodex.oldboy.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.annotation.y;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.app.util.ClickGuard;
import com.melnodex.oldboy.AppInfo;
import com.melnodex.oldboy.log.LogUtil;
import com.melnodex.oldboy.session.ConfigManager;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;

import java.util.List;

public class GdtDirectAdProvider implements AdProvider {
    private static final String TAG = "GDTAdUtil";

    private static GdtDirectAdProvider instance;

    private String appId = AdConfig.GDT_APP_ID;
    private String posId = AdConfig.GDT_STREAM_AD_ID; // 集市流广告
    private int index = 0;
    private NativeAD nativeAd;
    private List<NativeADDataRef> adRefs;
    private boolean loading = false;

    public static GdtDirectAdProvider getInstance() {
        if (instance == null) {
            instance = new GdtDirectAdProvider();
        }
        return instance;
    }

    private GdtDirectAdProvider() {
    }

    @Override
    public void clear() {
        nativeAd = null;
        adRefs = null;
        index = 0;
    }

    @Override
    public void showSplashAd(Activity activity, ViewGroup parent, final AdListener listener) {
        SplashADListener splashADListener = new SplashADListener() {
            @Override
            public void onADPresent() {
                if (listener != null) {
                    listener.onAdPresented();
                }
            }

            @Override
            public void onADDismissed() {
                if (listener != null) {
                    listener.onAdDismissed();
                }
            }

            @Override
            public void onNoAD(int i) {
                if (listener != null) {
                    listener.onAdFailed("no ad");
                }
            }

            @Override
            public void onADTick(long l) {

            }

            @Override
            public void onADClicked() {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }
        };
        try {
            new SplashAD(activity, parent, appId, posId, splashADListener);
        } catch (Exception e) {
            if (listener != null) {
                listener.onAdFailed("show failed");
            }
        }

    }

    @Override
    public void loadAd(@y Activity activity) {
        if (loading) {
            return;
        }
        loading = true;

        nativeAd = new NativeAD(AppInfo.CONTEXT, appId, posId, new NativeAD.NativeAdListener() {
            @Override
            public void onNoAD(int i) {
                LogUtil.verbose(TAG, "onNoAD");
                loading = false;
            }

            @Override
            public void onADStatusChanged(NativeADDataRef nativeADDataRef) {
                LogUtil.verbose(TAG, "onADStatusChanged");
            }

            @Override
            public void onADLoaded(List<NativeADDataRef> list) {
                LogUtil.verbose(TAG, "onADLoaded.");
                loading = false;
                if (list == null) {
                    LogUtil.verbose(TAG, "onADLoaded  refs == null");
                } else {
                    if (adRefs == null) {
                        adRefs = list;
                    } else {
                        adRefs.addAll(list);
                    }
                }
            }

            @Override
            public void onADError(NativeADDataRef nativeADDataRef, int i) {
                LogUtil.verbose(TAG, "onGDTNativeAdFail");
                loading = false;
            }
        });
        nativeAd.loadAD(6);

    }

    @Override
    public boolean isAdReady(Activity activity) {
        boolean ret = adRefs != null;
        if (!ret) {
            loadAd(activity);
        }
        return ret;
    }


    private void loadMoreAd() {
        if (nativeAd != null) {
            nativeAd.loadAD(6);
        }
    }

    @Override
    public NativeAdItem getNextAd() {
        NativeADDataRef ref = null;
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
        final NativeADDataRef adRef = ref;

        NativeAdItem item = new NativeAdItem() {
            @Override
            public void onClicked(final View view) {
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
