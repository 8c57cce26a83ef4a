/*
 * Wraps the singleton Universal Image Loader with one-time setup and with helpers that load URLs
 * into ImageViews or only into the caches. init must run first: it configures the shared loader
 * and builds defaultOptions, which most display and preload calls pass on. Other option sets come
 * from getRoundedOptions, which reuses one instance per placeholder drawable from optionsCache, or
 * from buildOptions, which makes a new one on each call. Every display path funnels into
 * displayImageInternal, which handles null views and empty URLs before it touches the loader.
 */
package com.melnodex.oldboy.ui.format;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.widget.ImageView;

import com.melnodex.base.util.StringUtils;
import com.melnodex.oldboy.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 图片加载工具类 - 基于 UniversalImageLoader
 * 
 * 为应用提供统一的图片加载和展示服务
 * 支持预加载、缓存管理、圆角显示等功能
 */
public class ImageLoadHelper {
    // 线程池大小
    private static final int THREAD_POOL_SIZE = 3;
    // 内存缓存大小 10MB
    private static final int MEMORY_CACHE_SIZE = 1024 * 1024 * 10;    
    
    // 默认显示图片配置
    private static DisplayImageOptions defaultOptions;
    // 图片配置缓存
    private static SparseArray<DisplayImageOptions> optionsCache =
            new SparseArray<DisplayImageOptions>();

    /**
     * 初始化图片加载器
     * 
     * @param appContext 应用上下文
     */
    public static void init(Context appContext) {
        // 全局配置
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(appContext)
                .threadPoolSize(THREAD_POOL_SIZE)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .memoryCacheSize(MEMORY_CACHE_SIZE)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // The loader is a process-wide singleton, so this configuration applies to every caller.
        // It uses three worker threads at NORM_PRIORITY - 2, which is 3 on the 1..10 scale. The
        // memory cache keeps one decoded size per URI, disk files are named by the MD5 of the URI,
        // and LIFO order starts the most recently requested images first.
        ImageLoader.getInstance().init(config);
        
        // 默认显示配置
        defaultOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_dance_cover)
                .showImageOnLoading(R.drawable.default_dance_cover)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();        
    }
    
    /**
     * 预加载图片到缓存
     * 
     * @param url 图片URL
     */
    public static void preloadImage(String url)
    {
        // No listener is passed, so completion is not reported to anyone.
        preloadImageWithListener(url, null);
    }
    
    /**
     * 预加载图片（带加载监听器）
     * 
     * @param url 图片URL
     * @param listener 加载监听器
     */
    public static void preloadImageWithListener(String url,
            ImageLoadingListener listener)
    {
        // Empty URLs are skipped silently; a non-empty one is fetched with defaultOptions into the
        // memory and disk caches without any view.
        if (!StringUtils.isEmpty(url)) {
            ImageLoader.getInstance().loadImage(url, defaultOptions, listener);
        }
    }
    
    /**
     * 显示图片（使用默认选项）
     * 
     * @param url 图片URL
     * @param imageView 显示的ImageView
     */
    public static void displayImage(String url, ImageView imageView)
    {
        // defaultOptions stays null until init has run.
        displayImageInternal(url, imageView, defaultOptions, 
                R.drawable.default_dance_cover, null);
    }
    
    /**
     * 显示图片（使用自定义选项）
     * 
     * @param url 图片URL
     * @param imageView 显示的ImageView
     * @param options 显示选项
     */
    public static void displayImageWithOptions(String url, ImageView imageView,
            DisplayImageOptions options)
    {
        // options is passed on as given; default_dance_cover is only shown directly when the URL
        // is empty or the string "null".
        displayImageInternal(url, imageView, options, 
                R.drawable.default_dance_cover, null);
    }
    
    /**
     * 显示图片（指定默认图标）
     * 
     * @param url 图片URL
     * @param imageView 显示的ImageView
     * @param defaultIconId 默认图标资源ID
     */
    public static void displayImageWithResId(String url, ImageView imageView,
            int defaultIconId)
    {
        // Uses the cached rounded options for this icon, so the same drawable serves as the
        // loading and empty-URI placeholder, and the image gets 8 px corners.
        displayImageInternal(url, imageView, getRoundedOptions(defaultIconId),
                defaultIconId, null);
    }

    /**
     * 显示图片（带加载监听器）
     * 
     * @param url 图片URL
     * @param imageView 显示的ImageView
     * @param listener 加载监听器
     */
    public static void displayImageWithListener(String url, ImageView imageView,
            ImageLoadingListener listener)
    {
        // The listener receives the loader's callbacks; for an empty URL it is never called,
        // because the loader is bypassed.
        displayImageInternal(url, imageView, defaultOptions,
                R.drawable.default_dance_cover, listener);
    }

    /**
     * 内部方法：显示图片
     */
    public static void displayImageInternal(String url, ImageView imageView,
            DisplayImageOptions options, int defaultIconId,
            ImageLoadingListener listener)
    {
        // A null view makes the whole call a no-op.
        if (imageView == null)
            return;

        // URL为空时显示默认图标
        if (StringUtils.isEmpty(url) || "null".equals(url)) {
            // An empty URL, or the literal string "null", shows defaultIconId directly without
            // going through the loader, so neither options nor listener apply.
            imageView.setImageResource(defaultIconId);
            return;
        }

        try {
            // Any Throwable from the loader is swallowed, leaving the view showing whatever it
            // showed before.
            ImageLoader.getInstance().displayImage(url, imageView, options, listener);
        } catch (Throwable e) {
            // 忽略加载失败
        }        
    }
    
    /**
     * 暂停图片加载
     */
    public static void pauseLoading(){
        // pause and resume act on the shared loader, so pausing here holds back loads for every
        // view until resumeLoading runs.
        ImageLoader.getInstance().pause();
    }
    
    /**
     * 恢复图片加载
     */
    public static void resumeLoading(){
        ImageLoader.getInstance().resume();
    }
    
    /**
     * 获取默认图标的圆角显示选项
     */
    public DisplayImageOptions getDefaultOptions(){
        // This is an instance method, and it returns the cached rounded options for the default
        // cover, not the defaultOptions field built by init.
        return getRoundedOptions(R.drawable.default_dance_cover);
    }

    /**
     * 获取圆角图片显示选项 - 带缓存
     * 
     * @param defaultIconId 默认图标资源ID
     * @return 显示选项
     */
    public static DisplayImageOptions getRoundedOptions(int defaultIconId)
    {
        DisplayImageOptions options = null;
        
        // 尝试从缓存获取
        if (optionsCache.get(defaultIconId) != null) {
            options = optionsCache.get(defaultIconId);
        } else {
            // 创建圆角配置
            options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(defaultIconId)
                    .showImageOnLoading(defaultIconId)
                    .cacheInMemory(true)
                    .displayer(new RoundedBitmapDisplayer(8))  // 圆角半径8px
                    .cacheOnDisk(true)
                    .build();
            // Caches by drawable id, so later calls with the same id return this same instance;
            // SparseArray.append accepts keys in any order.
            optionsCache.append(defaultIconId, options);
        }
        
        return options;
    }
    
    /**
     * 获取显示选项（缓存到磁盘和内存）
     * 
     * @param defaultIconId 默认图标资源ID
     * @param roundRadius 大于0时使用圆角
     * @return 显示选项
     */
    public static DisplayImageOptions getOptions(int defaultIconId, int roundRadius) {
        // Caches both on disk and in memory; roundRadius only decides whether corners are rounded.
        return buildOptions(defaultIconId, roundRadius, true, true);
    }

    /**
     * 构建显示选项
     * 
     * @param defaultIconId 默认图标资源ID
     * @param roundRadius 大于0时使用半径为8的圆角，否则不圆角
     * @param cacheOnDisk 是否缓存到磁盘
     * @param cacheInMemory 是否缓存到内存
     * @return 显示选项
     */
    public static DisplayImageOptions buildOptions(int defaultIconId, int roundRadius, 
            boolean cacheOnDisk, boolean cacheInMemory) {

        // Unlike the other option sets, this one sets no loading placeholder, only the image for
        // an empty URI.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(defaultIconId);

        // 设置圆角
        if (roundRadius > 0) {
            // The radius is fixed at 8 px: roundRadius 20 and roundRadius 1 give identical
            // corners, and 0 or below gives square ones.
            builder.displayer(new RoundedBitmapDisplayer(8));
        }

        builder.cacheOnDisk(cacheOnDisk);
        builder.cacheInMemory(cacheInMemory);
        // RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4 and has no alpha channel, so
        // transparent areas are not kept.
        builder.bitmapConfig(Bitmap.Config.RGB_565);  // 使用RGB_565节省内存
        
        return builder.build();
    }
}
