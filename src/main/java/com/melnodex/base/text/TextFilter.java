package com.melnodex.base.text;

public class TextFilter {
    /** Drops a leading byte-order mark; null stays null. */
    public static String filter(String text) {
        if (text != null && text.startsWith("\uFEFF")) {
            return text.substring(1);
        }
        return text;
    }
}
