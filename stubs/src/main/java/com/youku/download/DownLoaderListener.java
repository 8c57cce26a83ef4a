/*
 * Stand-in for the Youku cloud SDK, which no package registry serves. It plays through
 * android.media.MediaPlayer and downloads over plain HTTP; an online vid resolves only through the
 * system property youku.stub.baseUrl (a loopback base URL of stubs/server, vid -> <base>/youku/<vid>.mp4).
 */
package com.youku.download;

public interface DownLoaderListener {
    void onPrepared(String vid, long size, int row, int col);

    void onStart(String vid);

    void onDelete(String vid);

    void onFinshed(String vid);

    void onProgress(String vid, double percentage, double rate);

    void onTimeout(String vid);

    void onCancelled(String vid);

    void onError(String vid, int errorCode, Exception e);
}
