/*
 * Runs one HTTP request as a TaskRunner task and reports through the Callbacks listeners, each
 * posted to the main Handler. An execute method stores the request and listeners in fields and
 * submits the task; run2 then reads those fields. run2 may first deliver unexpired cached bytes
 * decoded by the codec. It then checks connectivity, signs the URL, fetches with retries and
 * decodes the ApiResult. For a 200 result with a key, it writes the encoded data back under
 * HTTP_CACHE and keeps the returned signature.
 */
package com.melnodex.oldboy.http;

import android.os.Handler;

import com.melnodex.app.log.Logger;
import com.melnodex.app.util.ClickGuard;
import com.melnodex.base.task.TaskRunner;
import com.melnodex.base.util.StringUtils;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.cache.CacheEntry;
import com.melnodex.oldboy.cache.HttpClient;
import com.melnodex.oldboy.message.BaseTask;
import com.melnodex.oldboy.codec.ApiResult;
import com.melnodex.oldboy.codec.Codec;
import com.melnodex.oldboy.cache3.CacheManager;

public class DuoHttpRequest<T, V extends Codec<T>> extends BaseTask {
    /**
     * The loop stops after the fourth failed attempt, so a server that never answers costs four
     * fetches.
     */
    private static final int maxRetries = 4;

    private static final String parseError = "数据解析错误";

    private static String logTag = "DuoHttpRequest";

    /**
     * cancel() may be called from another thread while run2 runs; volatile makes that write
     * visible to run2. It is read only after the fetch loop, so a cancelled task still posts
     * onStart and any cached data.
     */
    private volatile boolean cancelled = false;

    private Callbacks.LoadCallback<T> loadListener;

    private Callbacks.ErrorCallback errorListener;

    /**
     * Every listener call is posted here in order: cached onData, then onStart, then onLoad or
     * onError.
     */
    private Handler handler = App.getMainHandler();

    private RequestParams requestParams;
    private Codec<T> parser;
    private Object payload;

    // 查找一下是否有已经缓存的数据（速度要快）
    private Callbacks.DataCallback<T> successListener;
    // 是否只要缓存的数据（缓存有效期内不再请求网络数据，只对上面包含successListener有效）
    private boolean useCache;
    /**
     * Only executeWithSkipFlag sets this. When true, run2 skips the cache read but still saves
     * fresh results.
     */
    private boolean skipCache;

    public DuoHttpRequest(V codec) {
        this.parser = codec;
    }

    public void cancel() {
        cancelled = true;
    }

    public void execute(RequestParams params, Callbacks.LoadCallback<T> loadListener,
                        Callbacks.ErrorCallback errorListener) {
        executeWithPayload(params, null, loadListener, errorListener);
    }

    public void executeString(String url, Callbacks.LoadCallback<T> loadListener,
                              Callbacks.ErrorCallback errorListener) {
    }

    public void executeWithPayload(RequestParams params, Object payload,
                                   Callbacks.LoadCallback<T> loadListener, Callbacks.ErrorCallback errorListener) {
        executeWithPayloadAndCache(params, payload, null, loadListener, errorListener);
    }

    public void executeWithPayloadAndCache(RequestParams params, Object payload,
                                           Callbacks.DataCallback<T> dataCallback, Callbacks.LoadCallback<T> loadListener,
                                           Callbacks.ErrorCallback errorListener) {

        executeFull(params, payload, dataCallback, false, loadListener, errorListener);
    }

    public void executeWithCache(RequestParams params, Callbacks.DataCallback<T> dataCallback,
                                 Callbacks.LoadCallback<T> loadListener, Callbacks.ErrorCallback errorListener) {

        // useCache is false here, so cached data is delivered first and the network request still
        // runs.
        executeFull(params, null, dataCallback, false, loadListener, errorListener);
    }

    public void executeWithCacheFlag(RequestParams params, Callbacks.DataCallback<T> dataCallback,
                                     boolean useCache, Callbacks.LoadCallback<T> loadListener,
                                     Callbacks.ErrorCallback errorListener) {

        executeFull(params, null, dataCallback, useCache, loadListener, errorListener);
    }
    public void executeWithSkipFlag(RequestParams params, Callbacks.DataCallback<T> dataCallback,
                                     boolean useCache, Callbacks.LoadCallback<T> loadListener,
                                     Callbacks.ErrorCallback errorListener,boolean skipCache) {
        this.requestParams = params;
        this.successListener = dataCallback;
        this.loadListener = loadListener;
        this.errorListener = errorListener;
        this.useCache = useCache;
        this.skipCache = skipCache;
        TaskRunner.submit(TaskRunner.TaskPriority.NET, this);
    }

    public void executeFull(RequestParams params, Object payload,
                            Callbacks.DataCallback<T> dataCallback, boolean useCache, Callbacks.LoadCallback<T> loadListener,
                            Callbacks.ErrorCallback errorListener) {
        this.requestParams = params;
        this.payload = payload;
        this.successListener = dataCallback;
        this.loadListener = loadListener;
        this.errorListener = errorListener;
        this.useCache = useCache;
        TaskRunner.submit(TaskRunner.TaskPriority.NET, this);
    }

    @Override
    public void run2() {
        CacheEntry cacheEntry;

        String key = requestParams.getKey();
        // 无论是否使用缓存，如果指定了dataCallback,就查看缓存
        if (!skipCache && successListener != null && !StringUtils.isEmpty(key)) {
            boolean cacheOk = false;

            byte[] data = null;
            if (null == data) {
                data = CacheManager.getInstance().getBytes("HTTP_CACHE", key);
            }
            // 有缓存
            if (data != null) {
                // Bytes being present is not enough: expired bytes are ignored and the request
                // falls through to the network.
                boolean expired = CacheManager.getInstance().isExpired("HTTP_CACHE", key);
                cacheOk = !expired;
            }

            // 如果缓存数据有效
            if (cacheOk) {
                // A null decode counts as a miss and falls through to the network, even when
                // useCache is set.
                T entity = parser.decode(data);
                if (entity != null) {
                    notifySuccess(entity);
                    if (useCache) {
                        Logger.log("ADF", "CACHE_RETURN");
                        return;
                    }
                }
            }
        }

        // Skipped only when useCache returned early above. Otherwise onStart follows any cached
        // onData and comes before onLoad or onError.
        notifyStart();

        boolean networkInvalid = !ClickGuard.isNetworkAvailable();
        if (networkInvalid) {
            // The message goes into the entry's url field, the same field later set to parseError,
            // so error listeners read their text from entry.url.
            CacheEntry entry = new CacheEntry();
            entry.url = "Network is not avaliable";
            notifyError(entry);
            return;
        }


        // Must run before the loop so every attempt uses the signed URL. It also writes that URL
        // back into requestParams, so the object changes with each run.
        prepareUrl();

        int retryCount = 0;
        Logger.log(logTag, "get :" + requestParams.getUrl());
        // If every fetch fails, retryCount goes 1, 2, 3, 4 and the check at 4 stops the loop after
        // four fetches. A loaded entry ends the loop at once.
        while (true) {
            HttpClient httpClient = new HttpClient();
            // 设定超时时间
            httpClient.setTimeout(20000L); // 20 seconds

            cacheEntry = httpClient.fetch(requestParams.getUrl());
            Logger.log(logTag, "No." + (retryCount + 1) + " return:" + requestParams.getUrl());
            if (cacheEntry != null && cacheEntry.isLoaded()) {// 有返回数据
                break;
            }

            retryCount++;
            if (retryCount >= maxRetries) {
                break;
            }
        }

        boolean loadOk = cacheEntry.isLoaded() && cacheEntry.data != null;
        // Cancellation discards even a successful download and reports it through onError with the
        // fetched entry.
        if (!loadOk || cancelled) {
            Logger.log(logTag, requestParams.getUrl() + "\r\n" + cacheEntry.state + "\r\r" + cacheEntry.url);
            notifyError(cacheEntry);
            return;
        }

        // 加载成功，开始解析
        ApiResult<T> result = parser.decodeResult(cacheEntry.data);
        // A failed decode or a result with no data both end in onError, with the entry's url
        // replaced by the parseError text.
        if (result == null || result.data == null) {
            Logger.log(logTag, "失败：" + cacheEntry.etag);
            cacheEntry.url = parseError;
            notifyError(cacheEntry);
            return;
        }

        // 将成功获取到的数据返回到UI
        notifyData(result.data);

        // The data has already been posted to onLoad; saving happens afterwards, and only for ret
        // 200 with a key. Keyless requests, such as search, are never stored.
        if (result.ret == 200
                && !StringUtils.isEmpty(key)) {
            byte[] data = parser.encode(result.data);
            // 保存到缓存
            if (data != null) {
                // Saved with the request's own cache time and version, which ApiRequests sets to
                // 3600 and 6 for keyed requests.
                CacheManager.getInstance().saveBytes("HTTP_CACHE", requestParams.getCacheTime(),
                        requestParams.getCacheVersion(), requestParams.getKey(), data);

                // 缓存签名信息
                if (!StringUtils.isEmpty(result.sign)) {
                    // Kept under the same key as the cache entry, so prepareUrl can send it back
                    // while that entry is unexpired.
                    RequestSignature.storeSignature(requestParams.getKey(), result.sign);
                }
            }
        }
    }

    // 准备请求的数据
    private void prepareUrl() {
        // Adds &sig= with the stored signature only when a key exists and its HTTP_CACHE entry has
        // not expired. Otherwise the stored signature is removed, so a signature for expired data
        // is not sent.
        String url = requestParams.getUrl();

        // 本地有效的签名，发送到服务器进行签名校验
        String key = requestParams.getKey();
        if (StringUtils.isEmpty(key) || CacheManager.getInstance().isExpired("HTTP_CACHE", key)) {
            RequestSignature.removeSignature(requestParams.getKey());
        } else {
            String sign = RequestSignature.sign(requestParams.getKey());
            if (!StringUtils.isEmpty(sign)) {
                url += "&sig=" + sign;
            }
        }

        requestParams.setUrl(url);
    }

    private boolean notifySuccess(final T data) {
        boolean hasListener = successListener != null;
        if (hasListener) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    successListener.onData(data);
                }
            });
        }

        return hasListener;
    }

    private void notifyData(final T data) {
        if (loadListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadListener.onLoad(data);
                }
            });
        }
    }

    private void notifyStart() {
        if (loadListener != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    loadListener.onStart();
                }
            });
        }
    }

    private void notifyError(final CacheEntry entry) {
        if (errorListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    errorListener.onError(entry);
                }
            });
        }
    }
}
