package com.melnodex.oldboy.download;

public enum DownloadFlag {
    Cache(1), Download(2);

    private final int value;

    DownloadFlag(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
