/*
 * Downloads an APK in an AsyncTask, resuming where an earlier attempt stopped, then hands the file
 * to the package installer. initCache derives the cache file from the URL and checks the byte
 * counts saved in SpUtils under the name:total and name:current keys against the file on disk.
 * downloadFile streams with an HTTP Range request and reports through the PlaybackCallback
 * methods, which save those counts and publish progress. A dialog and a notification follow the
 * percentage, and onPostExecute posts a failure or completion notification. The static mRunning
 * set of titles cancels a second task with the same title.
 */
package com.melnodex.oldboy.download.task;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.melnodex.app.util.SpUtils;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.log.LogUtil;
import com.melnodex.oldboy.resource.StoragePaths;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;

public class AppDownloadTask extends AsyncTask<Void, Integer, Boolean> implements PlaybackCallback {

    private static final String TAG = AppDownloadTask.class.getSimpleName();
    /**
     * Static and shared by every instance; the constructor resets it to false, and while it is
     * true no progress notification is shown and onPostExecute reports a cancel.
     */
    public static boolean Cancel = false;
    private String appName;
    private String title;
    private String url;
    private String cacheName;
    private String cachePath;
    private boolean downloadNeeded = false;
    private Context context;
    private NotificationManager notificationManager;
    private Notification failedNotification;
    private Notification doneNotification;
    /**
     * -1 means the size is not yet known; both counts are bytes restored from and saved to
     * SpUtils.
     */
    public long totalLength;
    public long currentLength;
    private ProgressDialog progressDialog;

    /**
     * Three consecutive notification IDs, so the running, failed and done notifications coexist
     * without replacing one another.
     */
    private final int RUNNING_NOTIFY_ID;
    private final int FAILED_NOTIFY_ID;
    private final int DONE_NOTIFY_ID;
    private Notification progressNotification;
    /**
     * Titles of running tasks; a title is added in the constructor and removed in onPostExecute.
     */
    public static HashSet<String> mRunning = new HashSet<>();

    private AppDownloadTask() {
        RUNNING_NOTIFY_ID = 0x782;
        FAILED_NOTIFY_ID = RUNNING_NOTIFY_ID + 1;
        DONE_NOTIFY_ID = FAILED_NOTIFY_ID + 1;
        notificationManager = null;
        failedNotification = null;
        doneNotification = null;
        progressNotification = null;
        totalLength = -1;
        currentLength = 0;
    }

    public AppDownloadTask(Context context, String title, String appName, String url) {
        RUNNING_NOTIFY_ID = 0x782;
        FAILED_NOTIFY_ID = RUNNING_NOTIFY_ID + 1;
        DONE_NOTIFY_ID = FAILED_NOTIFY_ID + 1;
        this.notificationManager = null;
        this.failedNotification = null;
        this.doneNotification = null;
        this.progressNotification = null;
        this.totalLength = -1;
        this.currentLength = 0;
        this.context = context;
        Cancel = false;
        this.title = title;
        this.appName = appName;
        this.url = url;
        this.notificationManager = (NotificationManager) this.context.getSystemService("notification");
        // A second task whose title is already in mRunning is cancelled before it starts and is
        // not added to the set, so the running task's entry is untouched.
        if (mRunning.contains(title)) {
            LogUtil.verbose(TAG, title + " download task exists! cancel this!");
            cancel(true);
            return;
        }
        mRunning.add(title);
        LogUtil.verbose(TAG, "DownloadAppTask start!");
    }

    private boolean initCache() {
        // The cache name is the lowercased last path segment, e.g. a URL ending in /Foo.APK gives
        // foo.apk; names not ending in .apk make doInBackground fail.
        int cacheIndex = url.lastIndexOf("/");
        this.cacheName = url.substring(cacheIndex + 1);
        this.cacheName = this.cacheName.toLowerCase();
        LogUtil.verbose(TAG, "mCacheName = " + this.cacheName);
        if (this.cacheName.endsWith(".apk")) {
            this.cachePath = StoragePaths.getDir(StoragePaths.DIR_CACHE) + "/" + this.cacheName;
            LogUtil.verbose(TAG, "download soft: cachePath = " + this.cachePath);
            this.totalLength = SpUtils.getLong(this.cacheName + ":total", -1);
            this.currentLength = SpUtils.getLong(this.cacheName + ":current", 0);
            LogUtil.verbose(TAG, "download soft: totalLength = " + this.totalLength + "; currentLength = " + this.currentLength);
            this.downloadNeeded = true;
            // Saved counts are used only with a known total: current above total resets both, a
            // cache file that is missing, unwritable, not a file or of another length restarts
            // from 0, and a matching file of full length needs no download, e.g. total 8000,
            // current 3000 and a 2500-byte file gives current 0.
            if (this.totalLength > 0 && this.currentLength >= 0) {
                if (this.currentLength > this.totalLength) {
                    this.currentLength = 0;
                    this.totalLength = -1;
                } else {
                    File file = new File(this.cachePath);
                    if (!file.exists() || !file.canWrite() || !file.isFile() || file.length() != this.currentLength) {
                        this.currentLength = 0;
                    } else if (this.currentLength == this.totalLength) {
                        this.downloadNeeded = false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    private void showProgressDialog() {
        this.progressDialog = new ProgressDialog(this.context);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setIndeterminate(false);
        this.progressDialog.setTitle("下载更新");
        this.progressDialog.setMessage("正在下载更新......");
        this.progressDialog.setMax(100);
        this.progressDialog.setProgress(0);
        this.progressDialog.show();
    }

    private void showProgressNotification(int progress) {
        // 已取消则不显示
        if (Cancel) {
            return;
        }
        String tickerText = title;
        Intent intent = new Intent(context, context.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The bar runs from 0 to 100 so onProgressUpdate can feed it a percentage.
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.download_notif_layout);
        contentView.setProgressBar(R.id.down_progress_bar, 100, progress, false);
        contentView.setTextViewText(R.id.down_tv, "正在下载" + title + "...");

        progressNotification = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.icon_download)
                .setTicker(tickerText)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, 0))
                .setContent(contentView)
                .build();
        notificationManager.notify(RUNNING_NOTIFY_ID, progressNotification);
    }

    @Override
    protected void onPreExecute() {
        LogUtil.verbose(TAG, "begin onPreExecute");
        // A task cancelled in its constructor still reaches onPreExecute, so this check keeps it
        // from logging an event or showing any UI.
        if (isCancelled()) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("status", "begin");
        map.put("name", this.appName);
        MobclickAgent.onEvent(this.context, "EVENT_DOWNLOAD_APP", map);
        showProgressNotification(0);
        showProgressDialog();
        LogUtil.verbose(TAG, "end onPreExecute");
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        LogUtil.verbose(TAG, "doInBackground");
        // Fails without a request when the task is cancelled or the URL does not name an .apk.
        if (isCancelled() || !initCache()) {
            return false;
        }
        if (!this.downloadNeeded) {
            // A cached file that is already complete skips the network and jumps to 100 percent.
            publishProgress(new Integer[]{100, 100});
            return true;
        }
        // Resumes at the currentLength validated by initCache, with this task receiving the
        // callbacks.
        return downloadFile(url, cachePath, currentLength, this);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        LogUtil.verbose(TAG, "task is near end. onPostExecute.");
        HashMap<String, String> map = new HashMap<>();
        map.put("name", this.appName);
        // On the cancel path only the dialog is dismissed and the cancel is logged; the result is
        // not examined.
        if (Cancel) {
            map.put("status", "cancel");
            MobclickAgent.onEvent(this.context, "EVENT_DOWNLOAD_APP", map);
            mRunning.remove(title);
            progressDialog.dismiss();
            return;
        }
        notificationManager.cancel(RUNNING_NOTIFY_ID);
        // A failed download keeps its cache file and saved counts, so the next attempt can resume
        // from them.
        if (!result) {
            map.put("status", "failed");
            MobclickAgent.onEvent(this.context, "EVENT_DOWNLOAD_APP", map);
            Intent failedIntent = new Intent(context, context.getClass());
            failedIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            failedIntent.putExtra("update_fail", "yes");
            PendingIntent failedPendingIntent = PendingIntent.getActivity(context, 0, failedIntent, 0);
            failedNotification = new NotificationCompat.Builder(context).setContentTitle(title)
                    .setTicker("下载失败")
                    .setContentText(title+"下载失败，请稍后再试")
                    .setSmallIcon(R.drawable.app_logo_small)
                    .setContentIntent(failedPendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .build();
            notificationManager.notify(FAILED_NOTIFY_ID, failedNotification);
            mRunning.remove(title);
            progressDialog.dismiss();
            Toast.makeText(context, "下载更新失败,请检查您的网络是否正常。", Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.dismiss();
        // The cache file goes to the installer at once, and the same intent backs the done
        // notification, so tapping it opens the installer again.
        Intent it = new Intent("android.intent.action.VIEW");
        it.setFlags(268435456);
        it.setDataAndType(Uri.fromFile(new File(this.cachePath)), "application/vnd.android.package-archive");
        it.putExtra("down_finish", "yes");
        App.getInstance().startActivity(it);
        PendingIntent downloadIntent = PendingIntent.getActivity(context, 0, it, 0);
        doneNotification = new NotificationCompat.Builder(context).setContentTitle(title)
                .setTicker("下载完毕")
                .setContentText(title+"下载完毕,点击安装")
                .setSmallIcon(R.drawable.app_logo_small)
                .setContentIntent(downloadIntent)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setOngoing(true).build();
        notificationManager.notify(DONE_NOTIFY_ID, doneNotification);
        map.put("status", "success");
        MobclickAgent.onEvent(this.context, "EVENT_DOWNLOAD_APP", map);
        mRunning.remove(title);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // values[1] holds the percentage; every publishProgress call here passes 100 as values[0].
        LogUtil.verbose(TAG, "onProgressUpdate: progress = " + values[1]);
        if (progressDialog != null) {
            this.progressDialog.setProgress(values[1].intValue());
        }
        if (progressNotification != null) {
            // The existing notification's RemoteViews are updated and reposted under the same ID;
            // it exists only if onPreExecute showed it.
            progressNotification.contentView.setProgressBar(R.id.down_progress_bar, 100, values[1].intValue(), false);
            notificationManager.notify(RUNNING_NOTIFY_ID, progressNotification);
        }
    }

    @Override
    protected void onCancelled(Boolean result) {
        LogUtil.verbose(TAG, "onCancelled.");
        // Runs instead of onPostExecute for a cancelled task, so only the dialog is closed here.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }

    @Override
    public void onProgress(long progress) {
        // Runs on the download thread; the byte count is saved so a later task resumes from it,
        // and the percentage is current*100/total, e.g. 2500000 of 10000000 gives 25.
        this.currentLength = progress;
        LogUtil.verbose(TAG, "onDownloadProgtess, downSize = " + progress + ", totalSize = " + this.totalLength + ", progress = " + ((this.currentLength * 100) / this.totalLength));
        SpUtils.putLong(this.cacheName + ":current", progress);
        publishProgress(new Integer[]{100, (int) ((this.currentLength * 100) / this.totalLength)});
    }

    @Override
    public void onProgressInt(int progress) {
    }

    @Override
    public void onStart() {
        // Called once the stream ends; saving totalLength as the current count lets the next
        // initCache skip the download when the file length matches.
        SpUtils.putLong(this.cacheName + ":current", this.totalLength);
        publishProgress(new Integer[]{100, 100});
    }

    @Override
    public void onSeek(long filesize) {
        // The total is persisted every time; a changed total resets the in-memory count to 0.
        SpUtils.putLong(this.cacheName + ":total", filesize);
        if (this.totalLength != filesize) {
            this.totalLength = filesize;
            this.currentLength = 0;
        }
    }

    @Override
    public void onStop() {
    }

    /**
     * Static, so it works with any PlaybackCallback or none; returns true only after the whole
     * response body has been written.
     */
    public static boolean downloadFile(String strUrl, String localPath, long start_pos, PlaybackCallback callback) {
        LogUtil.verbose(TAG, "download soft: url = " + strUrl);
        LogUtil.verbose(TAG, "download soft: path = " + localPath);
        LogUtil.verbose(TAG, "start_pos = " + start_pos);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();
            LogUtil.verbose(TAG, "download soft: conn = " + conn.toString());
            // Asks the server for the bytes from start_pos to the end; with start_pos 0 that is
            // the whole file.
            conn.setRequestProperty("RANGE", "bytes=" + start_pos + "-");
            conn.connect();
            LogUtil.verbose(TAG, "download soft: connect finished!");
            // getContentLength gives -1 when the length is unknown or too large for an int, so
            // such responses and empty ones fail here.
            long filesize = (long) conn.getContentLength();
            if (filesize <= 0) {
                LogUtil.verbose(TAG, "download soft: filesize Error! filesize= " + filesize);
                if (callback != null) {
                    callback.onProgressInt(0);
                }
                return false;
            }
            // A partial reply carries only the bytes from start_pos on; a full reply starts over.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                // e.g. resuming at 4000 with a 206 reply of 6000 bytes gives a full size of 10000;
                // any other status rewrites the file from byte 0.
                filesize += start_pos;
            } else {
                start_pos = 0;
            }
            if (callback != null) {
                callback.onSeek(filesize);
            }
            LogUtil.verbose(TAG, "download soft: filesize = " + filesize);
            InputStream is = conn.getInputStream();
            // Opened read-write, so the bytes before start_pos are kept and writing continues
            // after them.
            RandomAccessFile rafile = new RandomAccessFile(localPath, "rw");
            rafile.seek(start_pos);
            long lastProgress = (100 * start_pos) / filesize;
            byte[] b = new byte[10240];
            while (true) {
                int nSize = is.read(b, 0, 10240);
                // read returns -1 at end of stream, which ends the loop.
                if (nSize <= 0) {
                    break;
                }
                rafile.write(b, 0, nSize);
                start_pos += (long) nSize;
                long currentProgress = (100 * start_pos) / filesize;
                // 进度增加超过1%时才回调
                if (callback != null && currentProgress - lastProgress > 1) {
                    // The callback fires once the percent has grown by at least 2 points, e.g.
                    // from 10 to 12, which limits SpUtils writes and UI updates.
                    lastProgress = currentProgress;
                    callback.onProgress(start_pos);
                }
            }
            rafile.close();
            conn.disconnect();
            if (callback == null) {
                return true;
            }
            // onStart marks completion, after the file has been closed.
            callback.onStart();
            return true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e2) {
            e2.printStackTrace();
            return false;
        }
    }

}
