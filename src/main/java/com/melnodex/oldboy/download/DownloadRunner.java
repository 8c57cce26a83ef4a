package com.melnodex.oldboy.download;

import android.os.Handler;
import android.os.Message;

import com.melnodex.app.log.Logger;
import com.melnodex.oldboy.model.DownloadTask;
import com.melnodex.oldboy.net.client.HttpUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

/**
 * Downloads one task's url to its temp file, resuming from what is there, and renames it to the
 * local path when complete. Reports to the agent's handler as MessageType messages.
 */
public class DownloadRunner implements Runnable {
    private static final String TAG = "DownloadRunner";

    private final DownloadTask task;
    private final Handler handler;
    /** The transfer that start() began last; pause() and cancel() let go of it. */
    private volatile Thread worker;

    public DownloadRunner(DownloadTask task, Handler handler) {
        this.task = task;
        this.handler = handler;
    }

    public DownloadTask getTask() {
        return task;
    }

    public DownloadStatus getStatus() {
        return task.status;
    }

    public synchronized void start() {
        if (worker != null) {
            return;
        }
        worker = new Thread(this, TAG);
        setStatus(DownloadStatus.PREPARING);
        worker.start();
    }

    public synchronized void pause(boolean notify) {
        worker = null;
        if (notify) {
            setStatus(DownloadStatus.PAUSE);
        }
    }

    public synchronized void cancel() {
        worker = null;
    }

    private boolean live() {
        return Thread.currentThread() == worker;
    }

    @Override
    public void run() {
        try {
            task.localPath = DownloadManager.getLocalPath(task);
            task.tempPath = DownloadManager.getTempPath(task);
            if (new File(task.localPath).exists()) {
                finish();
                return;
            }
            download();
        } catch (IOException e) {
            Logger.error(TAG, e);
            report(DownloadStatus.FAILED);
        } finally {
            synchronized (this) {
                if (live()) {
                    worker = null;
                }
            }
        }
    }

    private void download() throws IOException {
        File temp = new File(task.tempPath);
        temp.getParentFile().mkdirs();
        long start = temp.length();
        HttpURLConnection conn = HttpUtil.openConnection(task.url, start, null);
        if (conn == null) {
            throw new IOException("no connection: " + task.url);
        }
        try {
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            if (code == HttpURLConnection.HTTP_OK) {
                start = 0;
            }
            task.totalBytes = start + conn.getContentLength();
            report(MessageType.FILELENGTH_REPORT);
            report(DownloadStatus.DOWNLODING);
            InputStream in = conn.getInputStream();
            RandomAccessFile out = new RandomAccessFile(temp, "rw");
            try {
                out.setLength(start);
                out.seek(start);
                long done = start;
                byte[] buf = new byte[16384];
                int n;
                while (live() && (n = in.read(buf)) > 0 && live()) {
                    out.write(buf, 0, n);
                    done += n;
                    task.downloadedBytes = done;
                    int percent = task.totalBytes > 0 ? (int) (done * 100 / task.totalBytes) : 0;
                    if (percent != task.progressPercent) {
                        task.progressPercent = percent;
                        report(MessageType.PROGRESS_REPORT);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (!live()) {
                return;
            }
            if (!temp.renameTo(new File(task.localPath))) {
                throw new IOException("rename failed: " + task.localPath);
            }
            finish();
        } finally {
            conn.disconnect();
        }
    }

    private void finish() {
        task.progressPercent = 100;
        report(DownloadStatus.COMPELETED);
    }

    /** Only the transfer that start() began last, and not let go of since, reports. */
    private synchronized void report(MessageType type) {
        if (live()) {
            send(type, 0);
        }
    }

    private synchronized void report(DownloadStatus status) {
        if (live()) {
            setStatus(status);
        }
    }

    private void setStatus(DownloadStatus status) {
        task.status = status;
        send(MessageType.STATE_CHANGED, status.getCode());
    }

    private void send(MessageType type, int arg) {
        handler.obtainMessage(type.ordinal(), arg, 0, task).sendToTarget();
    }
}
