package com.melnodex.base.util;

public class StringUtils2 {
    /** True for null or an empty text. */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
