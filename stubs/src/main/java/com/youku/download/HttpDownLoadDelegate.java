/*
 * Stand-in for the Youku cloud SDK, which no package registry serves. It plays through
 * android.media.MediaPlayer and downloads over plain HTTP; an online vid resolves only through the
 * system property youku.stub.baseUrl (a loopback base URL of stubs/server, vid -> <base>/youku/<vid>.mp4).
 */
package com.youku.download;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.youku.cloud.player.VideoDefinition;
import com.youku.cloud.player.YoukuPlayerConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Downloads vids over HTTP with Range resume into the app's youku_download folder (vid.mp4, and
 * vid.mp4.part while it grows); the list and totals are kept in preferences across restarts. Every
 * callback is posted to the main thread.
 */
public class HttpDownLoadDelegate implements IDownLoadDelegate {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, DownInfo> infos = new HashMap<String, DownInfo>();
    private final Map<String, Thread> running = new HashMap<String, Thread>();
    private DownLoaderListener listener;
    private boolean loaded;

    private SharedPreferences prefs() {
        return YoukuPlayerConfig.getApp().getSharedPreferences("youku_download", Context.MODE_PRIVATE);
    }

    private synchronized void load() {
        Application app = YoukuPlayerConfig.getApp();
        if (loaded || app == null) {
            return;
        }
        loaded = true;
        for (Map.Entry<String, ?> e : prefs().getAll().entrySet()) {
            DownInfo info = newInfo(e.getKey());
            info.totalByte = (Long) e.getValue();
            File file = new File(info.savePath);
            info.done = file.exists();
            info.downloadedByte = info.done ? file.length() : new File(info.savePath + ".part").length();
            infos.put(info.vid, info);
        }
    }

    private DownInfo newInfo(String vid) {
        File dir = YoukuPlayerConfig.getApp().getDir("youku_download", Context.MODE_PRIVATE);
        return new DownInfo(vid, new File(dir, vid + ".mp4").getPath());
    }

    public synchronized List<DownInfo> getDownInfos() {
        load();
        return new ArrayList<DownInfo>(infos.values());
    }

    public synchronized DownInfo getDownInfoByVid(String vid) {
        load();
        return infos.get(vid);
    }

    public synchronized boolean addNewDownLoad(String vid, String name, String path, VideoDefinition definition) {
        load();
        if (TextUtils.isEmpty(vid) || infos.containsKey(vid) || YoukuPlayerConfig.getApp() == null) {
            return false;
        }
        infos.put(vid, newInfo(vid));
        prefs().edit().putLong(vid, 0L).apply();
        startDownLoad(vid);
        return true;
    }

    public synchronized void startDownLoad(final String vid) {
        final DownInfo info = getDownInfoByVid(vid);
        if (info == null || info.done || running.containsKey(vid)) {
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                download(info);
            }
        }, "youku-download");
        running.put(vid, thread);
        thread.start();
    }

    public synchronized void stopDownLoad(String vid) {
        Thread thread = running.get(vid);
        if (thread != null) {
            thread.interrupt();
        }
    }

    public void deleteDownLoad(final String vid) {
        DownInfo info;
        synchronized (this) {
            stopDownLoad(vid);
            info = infos.remove(vid);
            if (info == null) {
                return;
            }
            prefs().edit().remove(vid).apply();
        }
        new File(info.savePath).delete();
        new File(info.savePath + ".part").delete();
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDelete(vid);
                }
            }
        });
    }

    public void setDownLoaderListener(DownLoaderListener listener) {
        this.listener = listener;
    }

    private void download(final DownInfo info) {
        final String vid = info.vid;
        try {
            int check = YoukuPlayerConfig.checkService();
            if (check != 0) {
                throw new ServiceException(check);
            }
            File part = new File(info.savePath + ".part");
            long start = part.length();
            HttpURLConnection conn = (HttpURLConnection) new URL(YoukuPlayerConfig.vidUrl(vid)).openConnection();
            if (start > 0) {
                conn.setRequestProperty("Range", "bytes=" + start + "-");
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            if (code == HttpURLConnection.HTTP_OK) {
                start = 0;
            }
            final long total = start + conn.getContentLength();
            info.totalByte = total;
            prefs().edit().putLong(vid, total).apply();
            post(new Runnable() {
                public void run() {
                    listener.onPrepared(vid, total, 0, 0);
                    listener.onStart(vid);
                }
            });
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(part, start > 0);
            long done = start;
            long lastReport = 0;
            try {
                byte[] buf = new byte[16384];
                int n;
                while (!Thread.currentThread().isInterrupted() && (n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    done += n;
                    info.downloadedByte = done;
                    if (SystemClock.uptimeMillis() - lastReport >= 500 && done < total) {
                        lastReport = SystemClock.uptimeMillis();
                        final double fraction = (double) done / total;
                        post(new Runnable() {
                            public void run() {
                                if (!info.done) {
                                    listener.onProgress(vid, fraction, 0);
                                }
                            }
                        });
                    }
                }
            } finally {
                out.close();
                in.close();
                conn.disconnect();
            }
            if (done < total || !part.renameTo(new File(info.savePath))) {
                post(new Runnable() {
                    public void run() {
                        listener.onCancelled(vid);
                    }
                });
                return;
            }
            post(new Runnable() {
                public void run() {
                    info.done = true;
                    listener.onFinshed(vid);
                }
            });
        } catch (final Exception e) {
            post(new Runnable() {
                public void run() {
                    listener.onError(vid, e instanceof ServiceException ? ((ServiceException) e).code : 3, e);
                }
            });
        } finally {
            synchronized (this) {
                running.remove(vid);
            }
        }
    }

    private void post(final Runnable r) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    r.run();
                }
            }
        });
    }

    private static class ServiceException extends IOException {
        final int code;

        ServiceException(int code) {
            super(code == 1 ? "client id and secret are not set" : "no Youku service");
            this.code = code;
        }
    }
}
