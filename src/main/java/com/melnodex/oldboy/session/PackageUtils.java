/*
 * Holds two static helpers: reading an XML attribute as a string that is never null, and checking
 * through PackageManager whether a package is installed.
 */
package com.melnodex.oldboy.session;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.melnodex.oldboy.App;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * 应用包 工具类
 */
public class PackageUtils {

    /**
     * Returns "" when the attribute is missing or has a null value, so callers never see null; the
     * map itself must not be null.
     */
    public static String getAttribute(NamedNodeMap map, String key) {
        String value = "";
        Node node = map.getNamedItem(key);
        if (node == null) {
            value = "";
        } else {
            value = node.getNodeValue();
            if (value == null) {
                value = "";
            }
        }
        return value;
    }

    /**
     * A NameNotFoundException is printed and turned into false.
     */
    public synchronized static boolean isInstalled(String packageName) {
        PackageInfo info = null;
        try {
            info = App.getInstance().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info != null;
    }
}
