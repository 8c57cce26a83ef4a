/*
 * Deletes everything inside the cache directory and counts the files and bytes removed on the way.
 * It returns a Chinese message giving the file count and the freed size in megabytes.
 */
package com.melnodex.oldboy.session;

import android.content.Context;

import com.melnodex.oldboy.resource.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CacheCleaner {

    public static String clearCache(Context context) {
        //文件夹列表
        List<File> folderList = new ArrayList<File>();
        folderList.add(new File(StoragePaths.getDir(StoragePaths.DIR_CACHE)));
        //文件统计列表
        List<FileStats> fileStatsList = new ArrayList<FileStats>();

        for (File folder : folderList) {
            FileStats info = deleteRecursively(folder);
            fileStatsList.add(info);
        }
        long totalsize = 0;
        int totalnum = 0;
        for (FileStats info : fileStatsList) {
            totalsize += info.totalBytes;
            totalnum += info.fileCount;
        }
        // Three files totalling 1,572,864 bytes give a count of 3 and a size of "1.50M".
        String result = "已清除" + totalnum + "个文件,为您清理" + formatSize(totalsize) + "空间";
        return result;
    }


    /**
     * Holds the byte and file totals for one subtree.
     */
    static class FileStats {
        public long totalBytes;
        public int fileCount;
    }

    /**
     * 转换文件大小
     */
    public static String formatSize(long fileSize) {
        // Divides by 1,048,576 and keeps two decimals using the default locale, so 1,572,864
        // becomes "1.50M".
        double size = (double) fileSize / (1024 * 1024);
        return String.format("%.2f", size) + "M";
    }

    /**
     * Sizes are read before each delete, and a file counts even if its delete fails. A directory
     * adds only its contents, and it is deleted after its subtree is emptied. The starting folder
     * itself is kept, and a null or empty folder yields zero totals.
     */
    private static FileStats deleteRecursively(File fileOrDirectory) {
        FileStats stats = new FileStats();
        if (fileOrDirectory != null) {
            File[] files = fileOrDirectory.listFiles();
            if (files == null || files.length == 0) {
                return stats;
            }
            for (File f : files) {
                //如果是文件夹的递归处理
                if (f.isDirectory()) {
                    FileStats subStats = deleteRecursively(f);
                    stats.fileCount += subStats.fileCount;
                    stats.totalBytes += subStats.totalBytes;
                } else {
                    stats.totalBytes += f.length();
                    ++stats.fileCount;
                }
                f.delete();
            }
        }
        return stats;
    }

}
