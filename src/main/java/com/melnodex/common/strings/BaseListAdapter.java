package com.melnodex.common.strings;

/**
 * The disk cache's expiry stamp: a time and a version, written as "time,version".
 */
public class BaseListAdapter {
    private long time;
    private int version;

    /** Now. */
    public BaseListAdapter() {
        time = System.currentTimeMillis();
    }

    /** Parses what {@link #format()} wrote. */
    public BaseListAdapter(String formatted) {
        String[] parts = formatted.trim().split(",");
        time = Long.parseLong(parts[0]);
        version = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
    }

    public BaseListAdapter addTime(int expiredSec, int version) {
        time = System.currentTimeMillis() + expiredSec * 1000L;
        this.version = version;
        return this;
    }

    public String format() {
        return time + "," + version;
    }

    public boolean before(BaseListAdapter other) {
        return time < other.time;
    }
}
