package com.melnodex.core.file;

import java.io.File;

public class PathUtils {
    /** Joins a folder and a name with exactly one separator. */
    public static String join(String dir, String name) {
        if (dir.endsWith(File.separator)) {
            dir = dir.substring(0, dir.length() - 1);
        }
        if (name.startsWith(File.separator)) {
            name = name.substring(1);
        }
        return dir + File.separator + name;
    }
}
