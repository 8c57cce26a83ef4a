/*
 * Queues and runs caching jobs keyed by a download task and a quality. It adds preparation, length
 * checks, pause, cancel and state queries, and gives a numeric error code when a job fails.
 */
package com.melnodex.oldboy.cache2;

import com.melnodex.oldboy.model.DownloadTask;

public interface CacheTask {
    /**
     * Values for getErrorCode, one per failure kind: empty remote url, empty local path, network
     * failure and file I/O failure.
     */
    static final int ERROR_URL_EMPTY = 1;
    static final int ERROR_LOCALURL_EMPTY = 2;
    static final int ERROR_NETWORK_ERROR = 3;
    static final int ERROR_FILEIO_ERROR = 4;


    // 开始执行任务
    void start();

    // 任务放入队列
    boolean enqueue(DownloadTask mv, String quality);
    // 任务失败
    void markFailed(DownloadTask mv, String quality);
    
    // 准备执行Task
    void prepare(DownloadTask mv, String quality);

    // 进行长度check
    boolean checkLength(DownloadTask mv, String quality, long totalLen);

    // 缓存创建
    boolean updateLastRequest(DownloadTask mv);

    // 缓存保存
    boolean hasFinishedCache(DownloadTask mv);

    boolean removeTask(DownloadTask mv, String quality);

    void cancel();

    void cancelFor(DownloadTask mv, String quality);

    void pause();

    // 对应的缓存文件路径
    String resolvePath(DownloadTask mv, String quality);

    boolean isPaused();

    boolean isCancelled();

    boolean isBusy();

    boolean isIdle();
    
    boolean isStopped();

    boolean isReadyFor(DownloadTask mv, String quality);

    /**
     * Returns the task to a fresh state. The error code and pause/cancel status are likely
     * included, but that is up to the implementation.
     */
    void reset();

    int getErrorCode();
}
