package com.melnodex.base.util;

public class StringUtils {
    /** True for null or an empty text. */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
