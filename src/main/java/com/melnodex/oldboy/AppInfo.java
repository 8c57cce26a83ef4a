/*
 * Keeps process-wide device and build facts in public static fields. init fills them from the
 * package manager, system settings and telephony, and initScreenMetrics adds screen sizes later
 * from an activity. init runs its body once; later calls only replace the stored context. The
 * device id comes from telephony, or else from an id file in the home directory, and a new random
 * UUID is saved there when neither gives one.
 */
package com.melnodex.oldboy;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;

import com.melnodex.base.util.StringUtils;
import com.melnodex.core.file.PathUtils;
import com.melnodex.app.log.Logger;
import com.melnodex.oldboy.resource.StoragePaths;
import com.melnodex.oldboy.net.client.NetworkManager;
import com.melnodex.oldboy.net.utils.NetworkInfoProvider;
import com.melnodex.oldboy.ui.format.ImageLoadHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Random;
import java.util.UUID;

public class AppInfo {
    private static final String TAG = "AppContext";

    private static final String KW_APK_FILE = "_kw.apk";
    private static final String ID_FILE_SUFFIX = ".id";
    public static String VERSION_CODE;
    public static String VERSION_NAME;
    public static String DEVICE_ID;
    public static int WIDTH;
    public static int HEIGHT;
    public static float DENSITY;
    public static int DENSITY_DPI;
    public static boolean BUILD_IN = false;
    public static Context CONTEXT;
    public static String SYSTEM_NAME = "unknown";
    public static String ANDROID_ID = "";

    private static boolean sInitialized = false;
    public static boolean IS_DEBUG;
    public static String CLIENT_NET_IP;

    // install source
    public static String INSTALL_SOURCE;
    public static String UMENG_CHANNEL;

    public static String MAC_ADDR;

    /**
     * Computed on the first call and cached; when Wi-Fi is unavailable or reports no address, a
     * fixed placeholder is cached instead, so later calls never query again.
     */
    public static String getMacAddress() {
        if (MAC_ADDR == null) {
            if (CONTEXT != null) {
                WifiManager wm = (WifiManager) CONTEXT.getSystemService(Context.WIFI_SERVICE);
                if (wm != null) {
                    MAC_ADDR = wm.getConnectionInfo().getMacAddress();
                }
            }
            if (MAC_ADDR == null) {
                MAC_ADDR = "MAC_ADDR_UNAVAILABLE";

            }
        }
        return MAC_ADDR;
    }

    public static String getStringRes(int resId) {
        if (CONTEXT != null)
            return CONTEXT.getString(resId);
        return "";
    }

    /**
     * The context is replaced even on repeat calls, before the early return. Any exception in the
     * main block is logged and returns false, leaving sInitialized false, so a later call runs the
     * whole body again.
     */
    public static boolean init(Context context) {
        CONTEXT = context;
        if (sInitialized) {
            return true;
        }
        try {
            Logger.setDebugLogFile(false, PathUtils.join(
                    StoragePaths.getDir(StoragePaths.DIR_LOG), "debug.log"));
            Logger.setTraceLogFile(false, PathUtils.join(
                    StoragePaths.getDir(StoragePaths.DIR_LOG), "trace.log"));
            Logger.getInstance().setLevel(2);

            try {
                ANDROID_ID = android.provider.Settings.System.getString(
                        context.getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
            }
            DEVICE_ID = getDeviceId(context);
            // If ANDROID_ID could not be read or came back empty, the device id is used in its
            // place.
            if (StringUtils.isEmpty(ANDROID_ID)) {
                ANDROID_ID = DEVICE_ID;
            }

            PackageManager pm = context.getPackageManager();
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            // VERSION_CODE receives the package's version name string, and VERSION_NAME is that
            // string with the fixed prefix in front.
            VERSION_CODE = pInfo.versionName;
            VERSION_NAME = "oldboy_ar_" + VERSION_CODE;
            try {

                ApplicationInfo info = pm.getApplicationInfo(context.getPackageName()
                        , PackageManager.GET_META_DATA);
                if (info != null && info.metaData != null) {
                    UMENG_CHANNEL = info.metaData.get("UMENG_CHANNEL").toString();
                }
            } catch (PackageManager.NameNotFoundException e) {
            }

            INSTALL_SOURCE = VERSION_NAME + UMENG_CHANNEL;

            Logger.d(TAG, "install source:" + INSTALL_SOURCE);

            // Flag bits: a debuggable build sets IS_DEBUG, and a system or updated system app sets
            // BUILD_IN, which otherwise keeps its default of false.
            IS_DEBUG = (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

            if ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    || (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                BUILD_IN = true;
            }

            NetworkManager.getInstance().setSensor(new NetworkInfoProvider(context));

            detectMiui();
        } catch (Exception e) {
            Logger.logException(e);
            return false;
        }
        // Marked done only after every step above has succeeded; runPostInit is then guarded by
        // its own flag.
        sInitialized = true;

        runPostInit();
        return true;
    }

    /**
     * Measures only while any of the four values is still zero, so the first activity to call this
     * fixes them; an error is printed and the earlier values are left unchanged.
     */
    public static void initScreenMetrics(Activity context) {
        try {
            if (WIDTH == 0 || HEIGHT == 0 || DENSITY == 0 || DENSITY_DPI == 0) {
                // init screen metrics
                DisplayMetrics metrics = new DisplayMetrics();
                Display display = context.getWindowManager().getDefaultDisplay();
                display.getMetrics(metrics);
                WIDTH = metrics.widthPixels;
                HEIGHT = metrics.heightPixels;
                DENSITY = metrics.density;
                DENSITY_DPI = metrics.densityDpi;
            }
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Joins two numbers. The first has a base i of 1 to 4 (a draw of 0 becomes 1) times 10000,
     * plus a random value below i; for example, i = 30000 gives 30000..59999. The second has j of
     * 5 to 9 times 100000, plus a value below j; for example, j = 700000 gives 700000..1399999.
     * Because the generator is seeded with the current time, calls in the same millisecond return
     * the same id.
     */
    private static String generateRandomId() {

        Random rnd = new Random(System.currentTimeMillis());
        StringBuilder builder = new StringBuilder();
        int i = rnd.nextInt(5);
        if (i == 0) {
            i = 1;
        }
        i *= 10000;
        builder.append(i + rnd.nextInt(i));
        int j = rnd.nextInt(5);
        j += 5;
        j *= 100000;
        builder.append(j + rnd.nextInt(j));
        return builder.toString();
    }

    /**
     * SYSTEM_NAME becomes "miui" when a package with that name is found, even an uninstalled one
     * the system still lists, and an empty string otherwise.
     */
    private static void detectMiui() {
        PackageInfo packageInfo = null;

        PackageManager pm = CONTEXT.getPackageManager();
        try {
            packageInfo = pm.getPackageInfo("miui", PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            SYSTEM_NAME = "";
        }
        if (packageInfo != null) {
            SYSTEM_NAME = "miui";
        }
    }

    /**
     * Uses the telephony device id first, and a SecurityException counts as an empty id. The
     * fallback returns the id file's text. If the file is missing it is created, and if reading
     * throws, control falls through, so in both cases a new UUID is written to the file and
     * returned.
     */
    private static String getDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String devId = null;
        try {
            devId = tm.getDeviceId();
        } catch (SecurityException e) {
        }

        if (StringUtils.isEmpty(devId)) {
            File f_id = new File(PathUtils.join(StoragePaths.getDir(StoragePaths.DIR_HOME), ID_FILE_SUFFIX));
            if (f_id != null && f_id.exists()) {
                byte[] buffer = new byte[1024];

                StringBuilder result = new StringBuilder();
                FileInputStream input = null;
                try {
                    input = new FileInputStream(f_id);
                    while (true) {
                        // The loop ends when read returns 0 or -1, and the collected text is then
                        // returned; the bytes are decoded with the platform default charset.
                        int len = input.read(buffer);
                        if (len > 0) {
                            result.append(new String(buffer, 0, len));
                        } else {
                            return result.toString();
                        }
                    }
                } catch (Exception e) {
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e1) {
                        }
                    }
                } finally {
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {
                        }
                    }
                }
            } else {
                try {
                    f_id.createNewFile();
                } catch (IOException e) {
                }
            }
            devId = UUID.randomUUID().toString();
            saveToFile(f_id, devId);
        }
        return devId;

    }

    /**
     * Overwrites the file with the value in the default charset, logs and returns false on an I/O
     * error, and closes the writer whenever it was opened.
     */
    private static boolean saveToFile(File file, String value) {
        boolean bSuccess = false;
        OutputStreamWriter output = null;
        try {
            output = new OutputStreamWriter(new FileOutputStream(file));
            output.write(value);
            bSuccess = true;
        } catch (IOException e) {
            Logger.logException(e);
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                }
            }
        }
        return bSuccess;
    }

    private static boolean sPostInitDone = false;

    /**
     * Runs its body at most once per process; it relies on App.getInstance, which is null outside
     * the main process.
     */
    public static void runPostInit() {
        if (sPostInitDone) return;
        sPostInitDone = true;
        ImageLoadHelper.init(App.getInstance());
    }
}
