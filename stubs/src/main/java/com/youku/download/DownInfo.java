/*
 * Stand-in for the Youku cloud SDK, which no package registry serves. It plays through
 * android.media.MediaPlayer and downloads over plain HTTP; an online vid resolves only through the
 * system property youku.stub.baseUrl (a loopback base URL of stubs/server, vid -> <base>/youku/<vid>.mp4).
 */
package com.youku.download;

/** One vid's download. */
public class DownInfo {
    final String vid;
    final String savePath;
    volatile long totalByte;
    volatile long downloadedByte;
    volatile boolean done;

    DownInfo(String vid, String savePath) {
        this.vid = vid;
        this.savePath = savePath;
    }

    public String getVid() {
        return vid;
    }

    public boolean isDone() {
        return done;
    }

    public long getTotalByte() {
        return totalByte;
    }

    /** The fraction downloaded, 0 to 1. */
    public double getProgress() {
        return done ? 1 : totalByte > 0 ? (double) downloadedByte / totalByte : 0;
    }

    public String getSavePath() {
        return savePath;
    }
}
