/*
 * Chooses where a media item plays from: a downloaded file, a complete play cache, a partial play
 * cache, or a fresh stream through a local caching proxy. It reports the outcome to MediaListener
 * observers through EventBus. prepare must run first, because it creates the proxy and store and
 * sets sourceType; later calls such as startCaching, checkLength and start branch on that value.
 * The cache store calls back into onCache* methods, which update the shared flags (ready,
 * allowLoad, pendingDownload, started, downloadActive, downloadFailed) that the query methods
 * report. Static helpers rotate CDN hosts, hold proxy settings, age out old cache files and rename
 * cache files for later deletion.
 */
package com.melnodex.oldboy.cache2;

import android.net.Uri;
import android.text.TextUtils;

import com.melnodex.app.file.FileUtils;
import com.melnodex.app.log.Logger;
import com.melnodex.app.util.ClickGuard;
import com.melnodex.base.task.TaskRunner;
import com.melnodex.oldboy.listener.MediaListener;
import com.melnodex.oldboy.message.EventBus;
import com.melnodex.oldboy.message.EventType;
import com.melnodex.oldboy.resource.StoragePaths;
import com.melnodex.oldboy.model.DownloadTask;
import com.melnodex.oldboy.model.SourceType;
import com.melnodex.oldboy.mv.cache.proxy.ProxyServer;
import com.melnodex.oldboy.provider.ProviderHolder;

import java.io.File;
import java.util.Random;

/**
 * One instance both drives the cache (CacheTask) and receives its events (CacheListener), so every
 * flag below is written from both directions.
 */
public class MvCacheManager implements CacheListener, CacheTask {

    /**
     * 7*24*60*60*1000 = 604,800,000 ms, which is seven days and still fits in an int; reset
     * deletes play-cache files older than this.
     */
    private static final long MAX_CACHE_AGE_MS = 7 * 24 * 60 * 60 * 1000;
    // 本地已有下载文件
    static final int STATE_CACHED = 1;
    // 本地有完整缓存文件
    static final int STATE_GOOD = 2;
    // 本地有未完成缓存文件
    static final int STATE_PARTIAL = 3;
    // 没有下载文件也没有缓存
    static final int STATE_NONE = 4;

    /**
     * Only files matching this suffix are renamed by markForDelete.
     */
    private static String CACHE_SUFFIX = ".dat";

    /**
     * Renamed files get this suffix, so they no longer match FILE_FILTERS.
     */
    private static String DELAY_SUFFIX = ".delay";

    private static String[] FILE_FILTERS = {CACHE_SUFFIX};

    /**
     * Rotates through 1, 2, 3 in buildCdnUrl.
     */
    private static volatile int cdnIndex = 1;
    // 是否使用wo 代理
    public static volatile boolean useWoProxy = false;

    /**
     * agentIp and agentPort are written together with useWoProxy in setProxyConfig.
     */
    public static volatile String agentIp = "";
    public static volatile int agentPort = 0;

    /**
     * Static, so the cleanup in reset is scheduled at most once per process while the flag stays
     * true.
     */
    private static boolean autoClearStarted = false;

    /**
     * Item and key of the last prepare or checkLength; cancel clears info.
     */
    DownloadTask info;
    String cacheKey;
    Uri cacheUri;
    /**
     * cacheTask and proxy are created together in prepareProxy and released together in cancel.
     */
    CacheStorage cacheTask;
    ProxyServer proxy;
    // 准备就绪
    boolean ready = false;
    /**
     * Reported by isPaused and isIdle and required by removeTask; prepare, start, startCaching,
     * onCacheError and the publish callbacks each set it per sourceType.
     */
    boolean allowLoad = false;
    /**
     * True while a download to keep is requested. onCacheCreated sends onReset and onCacheSaved
     * publishes the file only while it is set.
     */
    boolean pendingDownload = false;
    // 开始缓存
    boolean started = false;
    /**
     * True from onCacheCreated or onCacheResumed until onCacheSaved, onCacheFinished or
     * onCacheError.
     */
    boolean downloadActive = false;
    /**
     * Set by onCacheError and cleared only by cancelFor. While it is set and no download is
     * active, startCaching refuses.
     */
    boolean downloadFailed = false;
    /**
     * Id stored by updateLastRequest. When it equals the current item's id, prepare and
     * checkLength force allowLoad false and isPaused returns false.
     */
    long lastRequestId = 0;
    /**
     * 4 is STATE_NONE.
     */
    int sourceType = 4;
    /**
     * Used only to invent names in markForDelete.
     */
    private Random random = new Random(System.currentTimeMillis());
    /**
     * The counters are reset whenever countRequest sees a new id.
     */
    private int successCount = 0;
    private int failCount = 0;
    private long currentRequestId = 0;
    /**
     * Lets checkLength switch to streaming only once per prepare.
     */
    boolean requestedOnce = false;
    // 缓存进度
    private int progress = -1;

    /**
     * Creates the path as a directory first. For a directory, it recurses into the entries
     * FileUtils.listFiles returns for the .dat filter. A single file is renamed in place to a
     * random name ending in .delay.
     */
    private void markForDelete(String path) {
        FileUtils.createDir(path);
        File file = new File(path);
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = FileUtils.listFiles(path, FILE_FILTERS);
                for (File file1 : files) {
                    markForDelete(file1.getPath());
                }
            } else {
                String parent = FileUtils.getParent(path) + File.separator;
                // Example: nextInt gives -12, so the name is "-12.delay". If that name exists,
                // another number is prepended, such as "345-12.delay", and the check repeats until
                // the name is unused.
                String newName = random.nextInt() + DELAY_SUFFIX;
                while (FileUtils.exists(parent + newName)) {
                    newName = random.nextInt() + newName;
                }
                file.renameTo(new File(parent + newName));
            }
        }
    }

    /**
     * Builds the store and its proxy server on first use. Every call then updates the proxy and
     * rebinds the store to the current info and cacheKey, so both must be set beforehand.
     */
    private void prepareProxy(boolean load) throws Exception {
        if (cacheTask == null) {
            cacheTask = new ProxyCacheStore(this);
            proxy = new ProxyServer(cacheTask);
        }

        if (proxy == null) {
            throw new Exception("create proxy object exception!");
        }
        proxy.update(info, load);
        cacheTask.bindMedia(info, cacheKey);
    }

    @Override
    public void prepare(final DownloadTask info, final String cacheKey) {
        if (info == null) {
            return;
        }

        // pendingDownload survives a repeat prepare of the same id and key and is dropped for any
        // other item.
        if (this.info == null || this.info.resourceId != info.resourceId || !TextUtils.equals(this.cacheKey, cacheKey)) {
            pendingDownload = false;
        }

        this.info = info;
        this.cacheKey = cacheKey;
        // Re-arms the one-time switch in checkLength.
        this.requestedOnce = false;
        started = true;
        Logger.log("MVCache", "\r\n\r\n");
        Logger.log("MVCache", "name:" + info.title + ", rid:" + info.resourceId + ", filesize:" + info.totalBytes);
        Logger.log("MVCache", "online url:" + info.url);

        cacheUri = ProviderHolder.getSecondary().getPlayUri(info, cacheKey);
        if (cacheUri != null) {
            sourceType = STATE_CACHED;
            ready = true;
            // allowLoad is true only when the provider has no cache entry for this key, so that
            // startCaching can register one.
            allowLoad = !ProviderHolder.getSecondary().containsCache(info, cacheKey);
            Logger.log("MVCache", "1.本地已有下载文件，downCacheFileReturn:" + cacheUri.toString());
            // 已下载
            EventBus.getInstance().dispatch(EventType.OBSERVER_MVCACHE, new EventBus.EventCallback<MediaListener>() {
                @Override
                public void call() {
                    observer.onSourceRemoved(cacheUri);
                }
            });
        } else {
            try {
                // If the proxy cannot be built, the method returns before sourceType is changed.
                prepareProxy(false);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // The store is reset unless this id is the one last given to updateLastRequest.
            if (lastRequestId != info.resourceId) {
                cacheTask.reset(false);
            }

            cacheUri = cacheTask.getFinishedUri();
            if (cacheUri != null) {
                sourceType = STATE_GOOD;
                ready = true;
                allowLoad = true;

                // The callback reads this local instead of the field, so later writes to cacheUri
                // do not change what it delivers.
                final Uri finishedUri = cacheUri;
                EventBus.getInstance().dispatch(EventType.OBSERVER_MVCACHE, new EventBus.EventCallback<MediaListener>() {
                    @Override
                    public void call() {
                        observer.onSourceSet(finishedUri, true);
                    }
                });
            } else {
                // started is false for the partial and empty cases; isCancelled and isBusy depend
                // on this.
                started = false;
                // 本地有未完成的缓存文件
                cacheUri = cacheTask.getUnfinishedUri();
                if (cacheUri != null) {
                    sourceType = STATE_PARTIAL;
                    ready = true;
                    allowLoad = true;
                    Logger.log("MVCache", "3.本地有未完成缓存文件，getUnfinishCacheFile:" + cacheUri.toString());
                    EventBus.getInstance().dispatch(EventType.OBSERVER_MVCACHE, new EventBus.EventCallback<MediaListener>() {
                        @Override
                        public void call() {
                            observer.onSourceSet(cacheUri, false);
                        }
                    });
                } else {
                    sourceType = STATE_NONE;
                    ready = true;
                    allowLoad = true;

                    // The same id as the last request keeps loading disabled; any other id clears
                    // the stored request.
                    if (info.resourceId == lastRequestId) {
                        allowLoad = false;
                    } else {
                        lastRequestId = 0;
                    }
                    Logger.log("MVCache", "4.没有下载文件也没有缓存，准备下载");
                    countRequest(true, info.resourceId);
                    // A Youku item with a non-empty downloadUrl streams from downloadUrl; every
                    // other item uses url.
                    requestMvUrl(cacheKey, info.resourceId, info.source == SourceType.Youku && !TextUtils.isEmpty(info.downloadUrl) ? info.downloadUrl : info.url);
                }
            }
        }
    }

    @Override
    public void cancelFor(DownloadTask playInfo, String cacheKey) {
        progress = -1;
        lastRequestId = 0;
        if (downloadFailed && cacheTask != null) {
            downloadFailed = false;
            cacheTask.reset(false);

        }
        prepare(playInfo, cacheKey);
        pendingDownload = true;
        ready = false;
        startCaching(playInfo, cacheKey);
    }

    /**
     * Example: id 5 succeeds twice, giving successCount 2. A failure for id 6 then zeroes both
     * counters and leaves failCount 1.
     */
    public void countRequest(Boolean success, long rid) {
        if (currentRequestId != rid) {
            currentRequestId = rid;
            successCount = 0;
            failCount = 0;
        }

        if (success) {
            successCount++;
        } else {
            failCount++;
        }
    }

    /**
     * Runs on the NET pool. With no network it sends onPositionChanged(3). With an empty url or no
     * proxy it sends onPositionChanged(1). Otherwise it asks the proxy for a local URL and sends
     * onSourceChanged, or onPositionChanged(1) when that URL is empty.
     */
    public void requestMvUrl(final String cacheKey, long rid, final String url) {
        TaskRunner.submit(TaskRunner.TaskPriority.NET, new Runnable() {
            @Override
            public void run() {
                // Read once, so a cancel meanwhile cannot clear it between the check and its use.
                final ProxyServer proxy = MvCacheManager.this.proxy;
                if (!ClickGuard.isNetworkAvailable()) {
                    EventBus.getInstance().dispatch(EventType.OBSERVER_MVCACHE, new EventBus.EventCallback<MediaListener>() {
                        @Override
                        public void call() {
                            observer.onPositionChanged(3);
                        }
                    });
                    return;
                } else if (TextUtils.isEmpty(url) || proxy == null) {
                    EventBus.getInstance().dispatch(EventType.OBSERVER_MVCACHE, new EventBus.EventCallback<MediaListener>() {
                        @Override
                        public void call() {
                            observer.onPositionChanged(1);
                        }
                    });
                    return;
                }

                final String proxyUrl = proxy.getProxyUrl(url);
                Logger.log("MVCache", "4.threadRequestMVUrl, proxy url:" + proxyUrl);
                EventBus.getInstance().dispatch(EventType.OBSERVER_MVCACHE, new EventBus.EventCallback<MediaListener>() {
                    @Override
                    public void call() {
                        if (TextUtils.isEmpty(proxyUrl)) {
                            observer.onPositionChanged(1);
                        } else {
                            observer.onSourceChanged(Uri.parse((proxyUrl)));
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean checkLength(final DownloadTask info, final String cacheKey, long duration) {
        if ((sourceType == STATE_PARTIAL || sourceType == STATE_GOOD) && !requestedOnce) {
            Logger.log("MVCache", "3.continueRequestMVPlayUrl-------------posi:" + duration);
            requestedOnce = true;
            started = false;
            this.info = info;
            this.cacheKey = cacheKey;
            try {
                prepareProxy(true);
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
            String suc = null;
            if (sourceType == STATE_GOOD) {
                // Example: id 42 renames "<playcache>/42-0.mp4" to "42-0.cat", the same name
                // markFailed uses for a partial cache.
                suc = StoragePaths.getDir(StoragePaths.DIR_PLAYCACHE) + File.separator + info.resourceId + "-0" + ".mp4";
                File sucFile = new File(suc);
                String fail = StoragePaths.getDir(StoragePaths.DIR_PLAYCACHE) + File.separator + info.resourceId + "-0" + ".cat";
                try {
                    sucFile.renameTo(new File(fail));
                } catch (Exception e) {
                    return false;
                }
            }
            ready = true;
            allowLoad = true;
            sourceType = STATE_NONE;

            if (info.resourceId == lastRequestId) {
                allowLoad = false;
            } else {
                lastRequestId = 0;
            }
            countRequest(false, info.resourceId);
            requestMvUrl(cacheKey, info.resourceId, info.source == SourceType.Youku && !TextUtils.isEmpty(info.downloadUrl) ? info.downloadUrl : info.url);
        }
        return true;
    }

    @Override
    public void start() {
        if (cacheTask != null) {
            cacheTask.breakCache();
        }

        switch (sourceType) {
            case STATE_CACHED:
                ready = true;
                allowLoad = true;
                break;
            case STATE_GOOD:
                ready = true;
                allowLoad = true;
                break;
            case STATE_PARTIAL:
                ready = true;
                allowLoad = false;
                break;
            case STATE_NONE:
                ready = true;
                allowLoad = false;
                break;
        }
    }

    @Override
    public boolean isCancelled() {
        if (pendingDownload) {
            return false;
        }
        return sourceType != STATE_CACHED && sourceType != STATE_GOOD && !started ? ready : true;
    }

    @Override
    public boolean isPaused() {
        if (info != null && info.resourceId == lastRequestId) {
            return false;
        }
        return allowLoad;
    }

    @Override
    public boolean removeTask(DownloadTask info, String key) {
        if (allowLoad) {
            if (pendingDownload) {
                return true;
            }

            if (info == null || info.resourceId != lastRequestId) {
                return startCaching(info, key);
            }
        }
        return false;
    }

    /**
     * Must run after the store has finished a file. On success, the entry is registered on the
     * EventBus task queue and observers get the path. The flag updates happen inside the callback,
     * so they take effect only when it is delivered. An empty path sends onVolumeChanged(4).
     */
    protected void publishCacheFile(final String format) {
        final String path = cacheTask.exportFinishedFile();
        if (!TextUtils.isEmpty(path)) {
            EventBus.getInstance().post(new EventBus.BaseTask() {
                @Override
                public void call() {
                    // An "MP4" entry replaces any "MP4L" entry for the item; other formats are
                    // only added.
                    if ("MP4".equals(format)) {
                        ProviderHolder.getSecondary().removeCache(info, "MP4L");
                    }
                    ProviderHolder.getSecondary().createEntry(info, format);
                }
            });

            EventBus.getInstance().dispatch(EventType.OBSERVER_MVCACHE, new EventBus.EventCallback<MediaListener>() {
                @Override
                public void call() {
                    pendingDownload = false;
                    ready = true;
                    allowLoad = false;
                    observer.onTitleChanged(path);
                }
            });
        } else {
            EventBus.getInstance().dispatch(EventType.OBSERVER_MVCACHE, new EventBus.EventCallback<MediaListener>() {
                @Override
                public void call() {
                    observer.onVolumeChanged(4);
                }
            });
        }
    }

    /**
     * Turns the current source into a kept download according to sourceType. It returns false when
     * an earlier failure blocks it or when a needed store is missing, and true otherwise, even
     * when nothing was started.
     */
    private boolean startCaching(final DownloadTask info, final String cacheKey) {
        // 之前有下载失败的情况，提示下载错误
        if (downloadFailed && !downloadActive) {
            EventBus.getInstance().dispatch(EventType.OBSERVER_MVCACHE, new EventBus.EventCallback<MediaListener>() {
                @Override
                public void call() {
                    observer.onVolumeChanged(4);
                }
            });
            return false;
        }

        switch (sourceType) {
            case STATE_CACHED:
                // A downloaded file with an existing provider entry needs no work and falls
                // through to return true.
                if (!ProviderHolder.getSecondary().containsCache(info, cacheKey)) {
                    allowLoad = true;
                    pendingDownload = true;
                    TaskRunner.submit(TaskRunner.TaskPriority.NORMAL,
                            new Runnable() {
                                @Override
                                public void run() {
                                    // Example: id 42, key "MP4" gives the directory string
                                    // followed by "42_MP4.mp4", which is passed to observers as
                                    // is.
                                    final String path = StoragePaths.getDir(StoragePaths.DIR_MVDOWNLOAD) + info.resourceId + "_" + cacheKey + ".mp4";
                                    EventBus.getInstance().post(new EventBus.BaseTask() {
                                        @Override
                                        public void call() {
                                            if ("MP4".equals(cacheKey)) {
                                                // This reads the field when the posted task runs, so
                                                // it uses whichever item is current at that moment.
                                                ProviderHolder.getSecondary().removeCache(MvCacheManager.this.info, "MP4L");
                                            }
                                            ProviderHolder.getSecondary().createEntry(MvCacheManager.this.info, cacheKey);
                                        }
                                    });

                                    EventBus.getInstance().dispatch(EventType.OBSERVER_MVCACHE, new EventBus.EventCallback<MediaListener>() {
                                        @Override
                                        public void call() {
                                            pendingDownload = false;
                                            ready = true;
                                            allowLoad = false;
                                            observer.onTitleChanged(path);
                                        }
                                    });
                                }
                            }
                    );
                }
                break;
            case STATE_GOOD:
                // A complete cache only needs publishing, which runs off the calling thread.
                if (cacheTask != null) {
                    this.info = info;
                    this.cacheKey = cacheKey;
                    started = true;
                    cacheTask.bindMedia(info, cacheKey);
                    TaskRunner.submit(TaskRunner.TaskPriority.NORMAL,
                            new Runnable() {
                                @Override
                                public void run() {
                                    publishCacheFile(cacheKey);
                                }
                            }
                    );
                    break;
                }
                return false;
            case STATE_PARTIAL:
                // A partial cache keeps downloading through the proxy; onCacheSaved publishes it
                // once it is complete and pending.
                pendingDownload = true;
                ready = false;
                allowLoad = true;

                EventBus.getInstance().dispatch(EventType.OBSERVER_MVCACHE, new EventBus.EventCallback<MediaListener>() {
                    @Override
                    public void call() {
                        observer.onReset();
                    }
                });
                break;
            case STATE_NONE:
                // started can be true here after onCacheSaved saw a complete file, so that file is
                // published instead of waiting.
                if (started) {
                    if (cacheTask != null) {
                        this.info = info;
                        cacheTask.bindMedia(info, cacheKey);
                        TaskRunner.submit(TaskRunner.TaskPriority.NORMAL,
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        publishCacheFile(cacheKey);
                                    }
                                }
                        );
                        break;
                    }
                    return false;
                }

                pendingDownload = true;
                ready = false;
                allowLoad = true;
                // Observers are reset here only if a download is already running; otherwise
                // onCacheCreated sends onReset when the download starts.
                if (downloadActive) {
                    EventBus.getInstance().dispatch(EventType.OBSERVER_MVCACHE, new EventBus.EventCallback<MediaListener>() {
                        @Override
                        public void call() {
                            observer.onReset();
                        }
                    });
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean isReadyFor(DownloadTask info, String cacheKey) {
        pendingDownload = false;
        return false;
    }

    @Override
    public boolean isIdle() {
        return sourceType == STATE_CACHED ? !allowLoad : false;
    }

    @Override
    public boolean updateLastRequest(DownloadTask info) {
        if (info != null) {
            lastRequestId = info.resourceId;
            if (this.info != null && this.info.resourceId == lastRequestId) {
                allowLoad = false;
                if (cacheTask != null) {
                    cacheTask.breakCache();
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean isStopped() {
        switch (sourceType) {
            case STATE_PARTIAL:
            case STATE_NONE:
                return pendingDownload;
            default:
                return false;
        }
    }

    @Override
    public void cancel() {
        if (cacheTask != null) {
            cacheTask.release();
            cacheTask = null;
        }
        if (proxy != null) {
            proxy.shutdown();
            proxy = null;
        }
        pendingDownload = false;
        ready = false;
        allowLoad = false;
        started = false;
        lastRequestId = 0;
        info = null;
        cacheUri = null;
    }

    /**
     * 删除当前来源对应的损坏缓存文件
     */
    @Override
    public void markFailed(DownloadTask info, String cacheKey) {
        // Example: STATE_CACHED, id 42 and totalBytes 1000 target "42-1000.mp4" in the download
        // directory. STATE_NONE or an unknown state deletes nothing.
        if (info == null || cacheKey == null) {
            return;
        }
        String path = null;
        switch (sourceType) {
            case STATE_CACHED:
                path = StoragePaths.getDir(StoragePaths.DIR_MVDOWNLOAD) + File.separator + info.resourceId + "-" + info.totalBytes + ".mp4";
                break;
            case STATE_GOOD:
                path = StoragePaths.getDir(StoragePaths.DIR_PLAYCACHE) + File.separator + info.resourceId + "-0" + ".mp4";
                break;
            case STATE_PARTIAL:
                path = StoragePaths.getDir(StoragePaths.DIR_PLAYCACHE) + File.separator + info.resourceId + "-0" + ".cat";
                break;
            default:
                break;
        }
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                Logger.log("MVCache", "--checkCacheFileIsValid-deleted--bad--file---" + path);
                file.delete();
            }
        }
    }

    /**
     * 判断本地是否存在完整的缓存文件或下载文件
     */
    @Override
    public boolean enqueue(DownloadTask info, String cacheKey) {
        // cacheKey is only checked for null. Example: id 42 and totalBytes 1000 look for
        // "42-1000.mp4" in the play-cache directory, then in the download directory.
        boolean finished = false;
        if (info != null && cacheKey != null) {
            String fmt = ".mp4";
            String path = StoragePaths.getDir(StoragePaths.DIR_PLAYCACHE) + info.resourceId + "-" + info.totalBytes + fmt;
            File file = new File(path);
            finished = file.exists();
            if (!finished) {
                path = StoragePaths.getDir(StoragePaths.DIR_MVDOWNLOAD) + info.resourceId + "-" + info.totalBytes + fmt;
                file = new File(path);
                finished = file.exists();
            }
        }
        return finished;
    }

    @Override
    public boolean hasFinishedCache(DownloadTask info) {
        // True when the check passes with either key.
        return enqueue(info, "MP4") || enqueue(info, "MP4L");
    }

    @Override
    public void pause() {
        // Renames the play cache's .dat files instead of deleting them.
        markForDelete(StoragePaths.getDir(StoragePaths.DIR_PLAYCACHE));
    }

    @Override
    public int getErrorCode() {
        return 0;
    }

    @Override
    public void onCacheCreated(final CacheNode node) {
        downloadActive = true;
        if (pendingDownload) {
            progress = 0;
            Logger.log("CacheDown", "---startCacheFile---" + node.toString());
            EventBus.getInstance().dispatch(EventType.OBSERVER_MVCACHE, new EventBus.EventCallback<MediaListener>() {
                @Override
                public void call() {
                    observer.onReset();
                }
            });
        }
    }

    @Override
    public void onCacheResumed(final CacheNode node, final long position) {
        downloadActive = true;
        EventBus.getInstance().dispatch(EventType.OBSERVER_MVCACHE, new EventBus.EventCallback<MediaListener>() {
            @Override
            public void call() {
                observer.onDurationChanged(position);
            }
        });
    }

    @Override
    public void onCacheProgress(final CacheNode node, final int percent) {
        if (progress != percent) {
            progress = percent;
            Logger.log("CacheDown", "---downloadCacheProcess-------" + percent + "--------------------");
            EventBus.getInstance().dispatch(EventType.OBSERVER_MVCACHE, new EventBus.EventCallback<MediaListener>() {
                @Override
                public void call() {
                    observer.onBufferChanged(progress);
                }
            });
        }
    }

    @Override
    public void onCacheSaved(final CacheNode node) {
        downloadActive = false;
        if (node != null) {
            started = node.cacheFileSize == node.urlContentSize;
            if (started && pendingDownload) {
                Logger.log("CacheDown", "---endCacheFile---" + node.toString());
                publishCacheFile(node.quality);
                pendingDownload = false;
            }
        }
    }

    @Override
    public void onCacheFinished(final CacheNode node) {
        downloadActive = false;
        pendingDownload = false;
    }

    // 正在下载
    @Override
    public boolean isBusy() {
        return started ? true : downloadActive;
    }

    // 下载错误，提示（网络）错误
    @Override
    public void onCacheError(CacheNode node, Exception e) {
        downloadActive = false;
        if (!downloadFailed && pendingDownload) {
            EventBus.getInstance().dispatch(EventType.OBSERVER_MVCACHE, new EventBus.EventCallback<MediaListener>() {
                @Override
                public void call() {
                    observer.onVolumeChanged(4);
                }
            });
        }
        downloadFailed = true;
        pendingDownload = false;
        switch (sourceType) {
            case STATE_CACHED:
                ready = true;
                allowLoad = true;
                break;
            case STATE_GOOD:
                ready = true;
                allowLoad = true;
                break;
            case STATE_PARTIAL:
                ready = true;
                allowLoad = false;
                break;
            case STATE_NONE:
                ready = true;
                allowLoad = false;
                break;
        }
    }

    /**
     * Rotates the host number. Calls give img1, img2, img3, then img1 again. Returns null if
     * building throws.
     */
    public static String buildCdnUrl(String str) {
        StringBuilder sb = new StringBuilder();
        String url = null;
        try {
            sb.append("http://img").append("" + cdnIndex);
            cdnIndex++;
            if (cdnIndex >= 4) {
                cdnIndex = 1;
            }
            sb.append(".mvcdn.example:81/wmvpic/").append(str);
            url = sb.toString();
        } catch (Throwable e) {
        }
        return url;
    }


    /**
     * Stores the settings before notifying, and the callback reads useWoProxy when it runs.
     */
    public static void setProxyConfig(boolean using, String ip, int port) {
        Logger.log("MVCache", "set proxy info useProxy=" + using + " ip=" + ip + " port=" + port);
        agentIp = ip;
        agentPort = port;
        useWoProxy = using;
        EventBus.getInstance().dispatch(EventType.OBSERVER_MVCACHE, new EventBus.EventCallback<MediaListener>() {
            @Override
            public void call() {
                observer.onPlayingChanged(useWoProxy);
            }
        });
    }

    @Override
    public void reset() {
        if (!autoClearStarted) {
            autoClearStarted = true;
            TaskRunner.submit(TaskRunner.TaskPriority.NORMAL, new Runnable() {
                @Override
                public void run() {
                    File[] files = FileUtils.listAllFiles(StoragePaths.getDir(StoragePaths.DIR_PLAYCACHE));
                    if (files != null && files.length > 0) {
                        try {
                            int c = 0;
                            for (int i = files.length - 1; i >= 0; i--) {
                                File file = files[i];
                                long time = file.lastModified();
                                if (System.currentTimeMillis() - time > MAX_CACHE_AGE_MS) {
                                    c++;
                                    file.delete();
                                }
                            }
                            Logger.log("MVCache", "-----autoClearOldCacheFiles--count=" + c);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * 返回已存在的"资源id-0.mp4"缓存文件的绝对路径，不存在时返回null
     */
    @Override
    public String resolvePath(DownloadTask info, String cacheKey) {
        // cacheKey only has to be non-empty; the file checked is the same one checkLength renames
        // for STATE_GOOD.
        if (info == null || TextUtils.isEmpty(cacheKey)) {
            return null;
        } else {
            File file = null;
            String path = StoragePaths.getDir(StoragePaths.DIR_PLAYCACHE) + File.separatorChar + info.resourceId + "-" + "0" + ".mp4";
            file = new File(path);
            if (file != null && file.exists()) {
                return file.getAbsolutePath();
            }
            return null;
        }
    }


}
