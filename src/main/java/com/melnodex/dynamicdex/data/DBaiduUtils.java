/*
 * Resolves up to four ad wrapper classes from a given class loader, copies a jar resource bundled
 * beside the native wrapper class into a private app directory, and then builds ad objects from
 * those classes by reflection. load must run first, because it fills the class fields and the copy
 * flag. Each factory method returns null unless the copy succeeded and its own class was found.
 * Failures at every step are swallowed, so callers see only null results or isEmpty. The last
 * copied file name is kept in shared preferences, so a repeat load with the same name and an
 * intact, non-empty file skips the copy.
 */
package com.melnodex.dynamicdex.data;

import android.content.Context;
import android.view.ViewGroup;

import com.melnodex.dynamicdex.DuoMobApp;
import com.melnodex.dynamicdex.utils.AppSPUtils;
import com.melnodex.mobads.IAdView;
import com.melnodex.mobads.IAdViewListener;
import com.melnodex.mobads.IBaiduNative;
import com.melnodex.mobads.IBaiduNativeNetworkListener;
import com.melnodex.mobads.IInterstitialAd;
import com.melnodex.mobads.ISplashAdListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;

public class DBaiduUtils implements IAdUtils {
    /**
     * Preference key under which copyJar stores the file name passed to the last completed copy.
     */
    private static final String KEY_SP_FILE_NAME = "key_sp_file_name";

    private Class mBaiduNativeClazz = null;
    private Class mSplashAdClazz = null;
    private Class mAdViewClazz = null;
    private Class mInterstitialAdClazz = null;
    /**
     * Set from copyJar and checked by isReady, so it blocks all four factory methods even when
     * their classes loaded.
     */
    private boolean mCopySuc = false;

    /**
     * Also true when load was never called or got a null loader, since the fields then keep their
     * null defaults.
     */
    public boolean isEmpty() {
        return mBaiduNativeClazz == null && mSplashAdClazz == null && mAdViewClazz == null && mInterstitialAdClazz == null;
    }

    /**
     * Each class is looked up in its own try, so one missing wrapper does not stop the others. The
     * copy runs last because copyJar reads its resource through the native wrapper class.
     */
    public void load(String lipFileName, ClassLoader cl) {
        if (cl != null) {
            try {
                mBaiduNativeClazz = cl.loadClass("com.melnodex.mobads.wrapper.BaiduNativeWrapper");
            } catch (Exception e) {
            }
            try {
                mSplashAdClazz = cl.loadClass("com.melnodex.mobads.wrapper.SplashAdWrapper");
            } catch (Exception e) {
            }
            try {
                mAdViewClazz = cl.loadClass("com.melnodex.mobads.wrapper.AdViewWrapper");
            } catch (Exception e) {
            }
            try {
                mInterstitialAdClazz = cl.loadClass("com.melnodex.mobads.wrapper.InterstitialAdWrapper");
            } catch (Exception e) {
            }
            try {
                mCopySuc = copyJar(lipFileName, cl);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns false when the native wrapper class is missing, the resource is absent or any I/O
     * fails. It returns true both after a fresh copy and when the copy is skipped.
     */
    private boolean copyJar(final String fileName, final ClassLoader mCl) {
        boolean ret = false;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        if (mBaiduNativeClazz != null) {
            try {
                // The target sits in the app-private directory "baidu_ad_sdk". FileOutputStream
                // truncates it, so each copy rewrites it in full.
                final File file = new File(DuoMobApp.Ins.getApp().getDir("baidu_ad_sdk", 0).getAbsolutePath() + File.separator + "__xadsdk__remote__final__builtin__.jar");
                // Copy again unless the jar for this file name has already been extracted
                if (fileName == null || !fileName.equals(AppSPUtils.loadPrefString(KEY_SP_FILE_NAME, "")) || !file.exists() || file.length() <= 0) {
                    // Reached when the name is null, differs from the stored one, or the file is
                    // missing or empty. For example, a stored "a.jar" with a request for "b.jar"
                    // forces a copy even if the file exists. The leading "/" resolves the path
                    // from the root of the class's loader, not from its package.
                    inputStream = mBaiduNativeClazz.getResourceAsStream("/assets/bdxadsdk.jar");
                    if (inputStream == null) {
                        return false;
                    }
                    outputStream = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int len;
                    // Copies 1 KB at a time until read reports end of stream with -1.
                    while ((len = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, len);
                    }
                    // Closing and nulling the streams here lets the finally block close only what
                    // an exception left open.
                    inputStream.close();
                    inputStream = null;
                    outputStream.flush();
                    outputStream.close();
                    outputStream = null;
                    // The name is recorded only after the file is fully written, so a copy
                    // interrupted by an exception is retried on the next load.
                    AppSPUtils.savePrefString(KEY_SP_FILE_NAME, fileName);
                }
                ret = true;
            } catch (Exception ex) {

            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ex) {
                    }
                    inputStream = null;
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException ex) {
                    }
                    outputStream = null;
                }
            }
        }
        return ret;
    }

    /**
     * Uses the wrapper's (Context, String, String, listener) constructor. A missing constructor, a
     * throwing constructor or a failed cast all yield null.
     */
    public IBaiduNative getNativeAdIns(final Context context, final String appId, final String adPlaceId,
                                       final IBaiduNativeNetworkListener networkListener) {
        if (!isReady(mBaiduNativeClazz)) return null;
        IBaiduNative obj = null;

        try {
            Constructor con = mBaiduNativeClazz.getConstructor(Context.class, String.class, String.class, IBaiduNativeNetworkListener.class);
            if (con != null) {
                obj = (IBaiduNative) con.newInstance(context, appId, adPlaceId, networkListener);
            }
        } catch (Exception ex) {
        }
        return obj;
    }

    /**
     * The logo flag is a primitive parameter, so the constructor is looked up with boolean.class
     * and the argument is autoboxed when invoked.
     */
    public Object getSplashAd(final Context context, final ViewGroup adRoot,
                                       final ISplashAdListener adListener, final String appId, final String adPlaceId, boolean isDefaultLogoOn) {
        if (!isReady(mSplashAdClazz)) return null;
        Object obj = null;

        try {
            Constructor con = mSplashAdClazz.getConstructor(Context.class, ViewGroup.class, ISplashAdListener.class, String.class, String.class, boolean.class);
            if (con != null) {
                obj = con.newInstance(context, adRoot, adListener, appId, adPlaceId, isDefaultLogoOn);
            }
        } catch (Exception ex) {
        }
        return obj;
    }

    public IAdView getAdViewIns(final Context context, final String appId, final String adId, final IAdViewListener adViewListener) {
        if (!isReady(mAdViewClazz)) return null;
        IAdView obj = null;

        try {
            // The constructor takes the listener second, before appId and adId, which differs from
            // this method's parameter order.
            Constructor con = mAdViewClazz.getConstructor(Context.class, IAdViewListener.class, String.class, String.class);
            if (con != null) {
                obj = (IAdView) con.newInstance(context, adViewListener, appId, adId);
            }
        } catch (Exception ex) {
        }
        return obj;
    }

    public IInterstitialAd getInterstitialAdIns(final Context context, final String appID, final String adId) {
        if (!isReady(mInterstitialAdClazz)) return null;
        IInterstitialAd obj = null;

        try {
            // getConstructor needs an exact (Context, String, String) match; any reflective
            // failure or failed cast returns null.
            Constructor con = mInterstitialAdClazz.getConstructor(Context.class, String.class, String.class);
            if (con != null) {
                obj = (IInterstitialAd) con.newInstance(context, appID, adId);
            }
        } catch (Exception ex) {
        }
        return obj;
    }

    /**
     * Both checks are needed, because a class can load while the jar copy fails.
     */
    private boolean isReady(Class aClass) {
        return mCopySuc && aClass != null;
    }
}
