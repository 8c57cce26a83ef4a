/*
 * Stand-in for the Youku cloud SDK, which no package registry serves. It plays through
 * android.media.MediaPlayer and downloads over plain HTTP; an online vid resolves only through the
 * system property youku.stub.baseUrl (a loopback base URL of stubs/server, vid -> <base>/youku/<vid>.mp4).
 */
package com.youku.download;

import com.youku.cloud.player.VideoDefinition;

import java.util.List;

public interface IDownLoadDelegate {
    List<DownInfo> getDownInfos();

    DownInfo getDownInfoByVid(String vid);

    boolean addNewDownLoad(String vid, String name, String path, VideoDefinition definition);

    void startDownLoad(String vid);

    void stopDownLoad(String vid);

    void deleteDownLoad(String vid);

    void setDownLoaderListener(DownLoaderListener listener);
}
