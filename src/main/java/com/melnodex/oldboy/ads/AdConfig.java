package com.melnodex.oldboy.ads;

public class AdConfig {
    public static final String GDT_APP_ID = "YOUR_GDT_APP_ID";

    public static final String GDT_STREAM_AD_ID = "YOUR_GDT_STREAM_AD_ID";
}
