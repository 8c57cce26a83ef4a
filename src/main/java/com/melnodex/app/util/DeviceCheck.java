/*
 * Checks whether external storage is mounted and whether the network is available. It returns a
 * bit mask of the failed checks and toasts a tip for each failure. It also reports free external
 * storage in megabytes.
 */
package com.melnodex.app.util;

import android.os.Environment;
import android.os.StatFs;

import com.melnodex.common.strings.StringResources.Tips;

import java.io.File;

public class DeviceCheck {
    /**
     * Each flag is a distinct bit, so flags combine; for example, SD | NETWORK = 3. check does not
     * test DEVICE_CHECK_IP.
     */
    public static final int DEVICE_CHECK_SD = 0x00000001;
    public static final int DEVICE_CHECK_NETWORK = 0x00000002;
    public static final int DEVICE_CHECK_IP = 0x00000004;


    public static boolean isSdCardMounted() {
        String status = Environment.getExternalStorageState();
        if (status != null && status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * 判断设备
     *
     * @param checkFlag
     * @return 返回不为0时,则表示异常！
     */
    public static int check(int checkFlag) {
        // Only the requested checks run. With flag 3, a missing card plus no network gives 3, a
        // missing card alone gives 1, and 0 means every requested check passed.
        int result = 0;
        if ((checkFlag & DEVICE_CHECK_SD) != 0) {
            result |= checkSdCard();
        }
        if ((checkFlag & DEVICE_CHECK_NETWORK) != 0) {
            result |= checkNetwork();
        }
        return result;
    }

    private static int checkSdCard() {
        int err = 0;
        if (!isSdCardMounted()) {
            err |= DEVICE_CHECK_SD;
            ToastUtils.show(Tips.TIP_NO_SDCARD_PLAY);
        }
        return err;
    }

    private static int checkNetwork() {
        int err = 0;
        // Availability is delegated to ClickGuard; this failure uses a long toast, the SD failure
        // a short one.
        if (!ClickGuard.isNetworkAvailable()) {
            err |= DEVICE_CHECK_NETWORK;
            ToastUtils.showLong(Tips.TIP_NO_NETWORD);
        }
        return err;
    }


    public static int getSdCardAvailableMb() {
        int sdcard_space = 0;
        String storageState = Environment.getExternalStorageState();
        // Returns 0 when storage is not mounted.
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSize();
            long availCount = sf.getAvailableBlocks();
            // Free bytes are available blocks times block size, divided by 1024 twice; for
            // example, 262144 blocks of 4096 bytes give 1024 MB.
            sdcard_space = (int) (availCount * blockSize / 1024 / 1024);// MB
        }
        return sdcard_space;
    }

}
