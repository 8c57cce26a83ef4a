/*
 * Resolves three ad wrapper classes from a given class loader, copies three resources bundled with
 * the native wrapper class into the app-private directory "e_qq_com_plugin", and then constructs
 * ad objects by reflection. load must run first. The factory methods return null unless all three
 * copies succeeded and their own class was found. Unlike the loader above, the files are copied
 * again on every load, with no record of earlier copies. Errors are swallowed throughout, leaving
 * null results or a false flag.
 */
package com.melnodex.dynamicdex.data;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.melnodex.dynamicdex.DuoMobApp;
import com.melnodex.mobads.gdt.IGdtBannerView;
import com.melnodex.mobads.gdt.IGdtNativeAd;
import com.melnodex.mobads.gdt.IGdtNativeAdListener;
import com.melnodex.mobads.gdt.IGdtSplashAdListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;

public class DGdtUtils implements IAdUtils {
    private Class mGdtNativeClazz = null;
    private Class mSplashAdClazz = null;
    private Class mBannerClazz = null;
    /**
     * True only when copyJar wrote the jar, the signature file and update_lc.
     */
    private boolean mCopySuc = false;

    /**
     * Also true before load runs or after load got a null loader.
     */
    public boolean isEmpty() {
        return mGdtNativeClazz == null && mSplashAdClazz == null && mBannerClazz == null;
    }

    /**
     * Separate try blocks keep one missing class from blocking the others. Copying comes last
     * because innerCp reads its resources through the native wrapper class.
     */
    public void load(String lipFileName, ClassLoader cl) {
        if (cl != null) {
            try {
                mGdtNativeClazz = cl.loadClass("com.melnodex.mobads.wrapper.gdt.GdtNativeAdWrapper");
            } catch (Exception e) {
            }
            try {
                mSplashAdClazz = cl.loadClass("com.melnodex.mobads.wrapper.gdt.GdtAdSplashWrapper");
            } catch (Exception e) {
            }
            try {
                mBannerClazz = cl.loadClass("com.melnodex.mobads.wrapper.gdt.GdtBannerViewWrapper");
            } catch (Exception e) {
            }
            try {
                mCopySuc = copyJar(lipFileName, cl);
            } catch (Exception e) {
            }
        }
    }

    private boolean copyJar(final String lipFileName, final ClassLoader mCl) {
        boolean ret = false;
        try {
            if (mGdtNativeClazz != null) {
                boolean isJarSuc = false;
                boolean isSigSuc = false;
                // Each file is copied only if the previous one succeeded
                String filePath = DuoMobApp.Ins.getApp().getDir("e_qq_com_plugin", 0).getAbsolutePath() + File.separator + "gdt_plugin.jar";
                isJarSuc = innerCp("/assets/gdt_plugin/gdtadv2.jar", filePath);

                String sigPath = DuoMobApp.Ins.getApp().getDir("e_qq_com_plugin", 0).getAbsolutePath() + File.separator + "gdt_plugin.jar.sig";
                isSigSuc = isJarSuc && innerCp("/assets/gdt_plugin.jar.sig", sigPath);

                String updateLC = DuoMobApp.Ins.getApp().getDir("e_qq_com_plugin", 0).getAbsolutePath() + File.separator + "update_lc";
                boolean isLcSuc = isSigSuc && innerCp("/assets/update_lc", updateLC);

                // isLcSuc already implies isSigSuc, so this is true exactly when all three copies
                // worked. For example, a missing signature resource makes isSigSuc false, skips
                // update_lc and returns false.
                ret = isSigSuc && isLcSuc;
            }
        } catch (Exception ex) {

        }

        return ret;
    }

    /**
     * Returns false if the native class is missing, the resource is not found or the copy throws.
     * An existing destination is truncated and overwritten.
     */
    private boolean innerCp(String srcFile, String desFile) {
        boolean ret = false;
        try {
            if (mGdtNativeClazz != null) {
                final File file = new File(desFile);
                InputStream inputStream = null;
                OutputStream outputStream = null;
                // The leading "/" resolves the path from the root of the class's loader rather
                // than its package.
                inputStream = mGdtNativeClazz.getResourceAsStream(srcFile);
                if (inputStream == null) {
                    return ret;
                }
                try {
                    outputStream = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int len;
                    // Copies 1 KB at a time until read returns -1 at end of stream.
                    while ((len = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, len);
                    }
                    outputStream.flush();
                } finally {
                    inputStream.close();
                    if (outputStream != null) {
                        outputStream.close();
                    }
                }
                inputStream = null;
                // Reached only after both streams closed without an exception.
                ret = true;
            }
        } catch (Exception ex) {

        }
        return ret;
    }

    /**
     * Uses the (Context, String, String, listener) constructor. The copy flag, the class lookup
     * and any reflective failure or cast error can each lead to null.
     */
    public IGdtNativeAd getNativeAd(Context context, String appId, String adId, IGdtNativeAdListener listener) {
        IGdtNativeAd obj = null;

        try {
            if (mCopySuc && mGdtNativeClazz != null) {
                Constructor con = mGdtNativeClazz.getConstructor(Context.class, String.class, String.class, IGdtNativeAdListener.class);
                if (con != null) {
                    obj = (IGdtNativeAd) con.newInstance(context, appId, adId, listener);
                }
            }
        } catch (Exception ex) {
        }
        return obj;
    }

    /**
     * getConstructor matches parameter types exactly, so the wrapper must declare Activity here,
     * not Context.
     */
    public Object getSplashAd(Activity activity, ViewGroup viewGroup, String appId, String adId, IGdtSplashAdListener listener) {
        Object obj = null;

        try {
            if (mCopySuc && mSplashAdClazz != null) {
                Constructor con = mSplashAdClazz.getConstructor(Activity.class, ViewGroup.class, String.class, String.class, IGdtSplashAdListener.class);
                if (con != null) {
                    obj = con.newInstance(activity, viewGroup, appId, adId, listener);
                }
            }
        } catch (Exception ex) {
        }
        return obj;
    }

    /**
     * Built from an (Activity, String, String) constructor. The result is null if the copy flag is
     * false, the class is missing, or construction or the cast fails.
     */
    public IGdtBannerView getBannerView(final Activity activity, final String appId, final String adId) {
        IGdtBannerView obj = null;

        try {
            if (mCopySuc && mBannerClazz != null) {
                Constructor con = mBannerClazz.getConstructor(Activity.class, String.class, String.class);
                if (con != null) {
                    obj = (IGdtBannerView) con.newInstance(activity, appId, adId);
                }
            }
        } catch (Exception ex) {
        }
        return obj;
    }
}
