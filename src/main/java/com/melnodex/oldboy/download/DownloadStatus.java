package com.melnodex.oldboy.download;

/** A download's state, stored in the database by its code. */
public enum DownloadStatus {
    Null, WAITING, PREPARING, DOWNLODING, PAUSE, FAILED, COMPELETED, DELET;

    /**
     * The code is the ordinal, so stored codes change meaning if constants are reordered; add new
     * ones at the end.
     */
    public int getCode() {
        return ordinal();
    }

    /** Unknown codes give Null. */
    public static DownloadStatus fromCode(int code) {
        DownloadStatus[] all = values();
        return code >= 0 && code < all.length ? all[code] : Null;
    }
}
