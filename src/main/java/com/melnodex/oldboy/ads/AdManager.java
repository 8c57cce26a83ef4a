package com.melnodex.oldboy.ads;

import android.app.Application;

import com.melnodex.dynamicdex.DuoMobAdUtils;
import com.melnodex.dynamicdex.DuoMobApp;
import com.melnodex.oldboy.AppInfo;
import com.melnodex.oldboy.log.LogUtil;
import com.melnodex.oldboy.session.ConfigManager;

import java.util.HashMap;

/**
 * ad proxy, picks one provider by install source
 * only one provider at one moment for ad flow and splash ad
 */
public class AdManager {

    private static final String TAG = AdManager.class.getSimpleName();
    private static AdProvider provider = null;

    private static AdManager instance;

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    private AdManager() {
    }

    private void init() {
    }

    public boolean canShowAd() {
        return true;
    }

    public boolean canLoadAd() {
        return true;
    }

    public static String getAdProhibitFlag() {
        return isAdProhibited() ? "false" : "true";
    }

    public static AdProvider getProvider() {
        if (!"true".equalsIgnoreCase((String) ConfigManager.getInstance().getValue(ConfigManager.STREAM_AD_ENABLE))) {
            return null;
        }
        if (provider == null) {
            if (isAdProhibited()) {
                initSdk();
                provider = GdtAdProvider.getInstance();
            } else {
                provider = GdtDirectAdProvider.getInstance();
            }
        }
        return provider;
    }

    /**
     * 判断是否广告禁投放
     */
    public static boolean isAdProhibited() {
        boolean result = false;
        String source = AppInfo.INSTALL_SOURCE;
        if (source != null
                && (source.contains("anzhi") || source.contains("jinli") || source.contains("hw") || source.contains("oppo") || source.contains("lenovo") || source.contains("jifeng") || source.contains("pp") || source.contains("leshi") || source.contains("vivo") || source.contains("xiaomi") || source.contains("wdj"))) {
            result = true;
        }
        LogUtil.verbose(TAG, "isAdProhibit：isAdProhibit = " + result);
        return result;
    }

    public static void initSdk() {
        if (isAdProhibited()) {
            DuoMobApp.Ins.init((Application) AppInfo.CONTEXT);
            String url = com.umeng.analytics.c.e(AppInfo.CONTEXT, "duo_ad_jar_url");
            if (url == null || url.length() == 0) {
                url = "http://cdn.example/bb/jar/adsdk_0_0_8.jar";
            }
            DuoMobAdUtils.Ins.prepareFromAsset(3, "duoduom_10.jpg", url, new DuoMobAdUtils.DuoMobAdPrepareListener() {
                @Override
                public void loaded() {
                    HashMap map = new HashMap();
                    map.put("res", "success");
                }

                @Override
                public void loadFailed(int code) {
                    HashMap map = new HashMap();
                    map.put("res", "fail");
                    map.put("errcode", "" + code);
                }
            });
        }
    }


}
