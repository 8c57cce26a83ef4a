/*
 * Builds and posts the ongoing playback notification and wires its buttons to the playlist player.
 * showNotification builds through createNotification and posts under NOTIFICATION_ID, so each call
 * replaces the previous notification. On API 14 and up a RemoteViews layout is used, and its
 * buttons send broadcasts that controlReceiver, re-registered on every build, routes to
 * handlePlayPause or handleNext. Below API 14, or on any Exception, the NotificationCompat version
 * is built instead. Decoding the bitmap for the large icon retries once after an OutOfMemoryError.
 */
package com.melnodex.oldboy.ui.format;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.melnodex.base.util.StringUtils;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.AppInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.ad.Player;
import com.melnodex.oldboy.ad.PlayerFactory;
import com.melnodex.oldboy.model.PlayList;
import com.melnodex.oldboy.ui.view.MainActivity;

/**
 * 通知管理器 - 负责创建、显示和取消应用通知
 * 
 * 功能包括：
 * 1. 创建播放通知（支持Android 4.0+和兼容版本）
 * 2. 接收通知栏按钮广播（播放/暂停、下一首）
 * 3. 解码图片并处理内存溢出异常
 * 4. 注册广播接收器用于通知按钮交互
 * 5. 取消所有通知
 */
public class NotificationHelper {
    private static final int PLAY_PAUSE_REQUEST_CODE = 67330;
    private static final int PREV_REQUEST_CODE = 67331;
    
    // 播放/暂停动作标识
    private static String ACTION_PLAY_PAUSE = "Oldboy_Melnodex_PlayPauseBtn";
    // 上一首动作标识
    private static String ACTION_PREV = "Oldboy_Melnodex_PreBtn";
    // 下一首动作标识
    private static String ACTION_NEXT = "Oldboy_Melnodex_NextBtn";
    // 播放通知ID（用于更新通知）
    public static final int NOTIFICATION_ID = 67329;
    /**
     * Holds the last notification built by the custom-layout path; the compat path does not assign
     * it.
     */
    public static Notification noti;
    
    /**
     * 创建播放通知
     * 
     * 根据Android版本选择合适的通知实现：
     * - Android 4.0+：使用自定义布局的通知
     * - Android 4.0以下：使用兼容版本通知
     * - 异常：降级到兼容版本
     * 
     * @param title 通知中显示的文字
     * @return 创建的Notification对象
     */
    public static Notification createNotification(String title) {
        final Context context = App.getInstance();
        Notification notification;
        // Any Exception in the custom path, such as a layout or PendingIntent failure, falls back
        // to the compat builder; Errors are not caught.
        try {
            // Android 4.0+ 使用自定义布局的通知
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // 注册通知按钮事件处理器
                registerActionReceiver(context);
                
                // 创建播放/暂停按钮的动作Intent
                Intent playPauseIntent = new Intent(ACTION_PLAY_PAUSE);
                // 创建下一首按钮的动作Intent
                Intent nextIntent = new Intent(ACTION_NEXT);
                
                // 点击通知时打开的Intent
                Intent showIntent = new Intent(context, MainActivity.class);

                // 创建自定义通知布局
                RemoteViews contentView = new RemoteViews(context.getPackageName(),
                        R.layout.notification_content);
                // 按钮点击发出对应的广播
                contentView.setOnClickPendingIntent(R.id.paly_pause_music,
                        PendingIntent.getBroadcast(context, 0, playPauseIntent, 0));
                // Both broadcasts use request code 0, but their intents carry different actions,
                // so Android keeps them as distinct PendingIntents and neither overwrites the
                // other.
                contentView.setOnClickPendingIntent(R.id.notify_next,
                        PendingIntent.getBroadcast(context, 0, nextIntent, 0));

                // 创建通知对象
                noti = new Notification();
                // FLAG_NO_CLEAR keeps the entry when the user clears all notifications; repeated
                // posts replace it rather than stack, because each one uses NOTIFICATION_ID.
                noti.flags = Notification.FLAG_NO_CLEAR;  // 不允许用户手动清除
                // The ticker text is fixed and does not depend on the title.
                noti.tickerText = "广场舞多多";
                noti.icon = R.drawable.app_logo_small;
                // The notification is built by setting its fields directly rather than through a
                // builder, with the custom layout as its content.
                noti.contentView = contentView;

                // 创建点击通知后的PendingIntent
                PendingIntent showPendingIntent = PendingIntent.getActivity(context, 0,
                        showIntent, 0);
                // Tapping anywhere outside the buttons opens MainActivity.
                noti.contentIntent = showPendingIntent;

                // 设置通知内容
                if (!StringUtils.isEmpty(title))
                    noti.contentView.setTextViewText(R.id.notify_artist, title);

                notification = noti;
            }
            else
            {
                // Android 4.0 以下使用兼容版本
                notification = createCompatNotification(context, title);
            }
        } catch (Exception e)
        {
            // 发生异常时降级到兼容版本
            notification = createCompatNotification(context, title);
        }
        return notification;
    }

    /**
     * 创建兼容版本通知
     * 
     * 用于Android 4.0以下版本或自定义布局通知创建失败时
     * 使用NotificationCompat库确保兼容性
     * 
     * @param context 应用上下文
     * @param title 通知内容文字
     * @return 创建的Notification对象
     */
    public static Notification createCompatNotification(Context context, String title)
    {
        // 使用兼容库创建通知构建器
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        // 设置小图标
        builder.setSmallIcon(R.drawable.app_logo_small);
        // 设置标题
        builder.setContentTitle(AppInfo.getStringRes(R.string.app_name));
        // 设置为持续通知（不可被清除）
        builder.setOngoing(true);

        // 如果有标题则设置内容文本
        if (!StringUtils.isEmpty(title)) {
            // With an empty title, neither content text nor ticker is set. Example: title "Song"
            // gives a ticker of the playing string, then ": ", then "Song".
            builder.setContentText(title);
            builder.setTicker(AppInfo.getStringRes(R.string.playing) + ": " + title);
        }

        // 处理大图标（避免内存溢出）
        Bitmap bitmap = decodeResourceSafely(context.getResources(), R.drawable.app_logo);
        // The large icon is attached only when the guarded decode returned a bitmap, so an
        // out-of-memory failure leaves the notification without one.
        if (bitmap != null) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.app_logo));
        }
        
        // 创建点击通知的PendingIntent
        Intent intent = new Intent(context, MainActivity.class);
        // Request code 0 and flags 0 match the custom path's content intent, so both resolve to
        // the same PendingIntent for MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        builder.setContentIntent(pendingIntent);

        // 构建并返回通知
        return builder.getNotification();
    }
    
    /**
     * 显示通知
     * 
     * @param title 通知内容文字
     */
    public static void showNotification(String title) {
        NotificationManager notificationManager =
                (NotificationManager) App.getInstance().getSystemService(
                        Context.NOTIFICATION_SERVICE);
        // A notification is built on every call, which also re-registers the button receiver on
        // the custom path.
        notificationManager.notify(NOTIFICATION_ID, createNotification(title));
    }
    
    /**
     * 安全地解码资源图片
     * 
     * 处理OutOfMemoryError（内存溢出）异常
     * 如果初次解码失败，自动触发垃圾回收后再试一次
     * 
     * @param resources Resources对象
     * @param id 资源ID
     * @return 解码后的Bitmap对象，解码失败则返回null
     */
    private static Bitmap decodeResourceSafely(Resources resources, int id) {
        Bitmap bitmap = null;
        // On an OutOfMemoryError, System.gc() runs and exactly one more attempt follows; a second
        // failure yields null. Other exceptions are not caught.
        try {
            // 第一次尝试解码
            bitmap = decodeResource(resources, id);
        } catch (OutOfMemoryError e) {
            // 内存不足，执行垃圾回收
            System.gc();
            try {
                // 第二次尝试解码
                bitmap = decodeResource(resources, id);
            } catch (OutOfMemoryError e1) {
                // 第二次也失败，放弃解码
            }
        }
        return bitmap;
    }

    /**
     * 解码资源图片
     * 
     * 直接调用BitmapFactory解码资源
     * 所有异常将向上传播
     * 
     * @param resources Resources对象
     * @param id 资源ID
     * @return 解码后的Bitmap对象
     */
    private static Bitmap decodeResource(Resources resources, int id) {
        return BitmapFactory.decodeResource(resources, id);
    }    
    
    /**
     * 取消所有通知
     * 
     * @param context 应用上下文
     */
    public static void cancelNotifications(Context context)
    {
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(
                    Context.NOTIFICATION_SERVICE);
            // cancelAll removes every notification this app posted, not just the one under
            // NOTIFICATION_ID.
            manager.cancelAll();            
        } catch (Exception e) {
            // Failures are only printed, so callers never see an exception.
            e.printStackTrace();
        }
    }
    
    /**
     * 注册通知按钮事件处理器
     * 
     * 订阅播放/暂停、上一首、下一首按钮的广播
     * 
     * @param context 应用上下文
     */
    private static void registerActionReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_PLAY_PAUSE);
        intentFilter.addAction(ACTION_NEXT);
        intentFilter.addAction(ACTION_PREV);
        // An earlier registration is dropped first, so each event is handled once.
        try {
            // Unregistering a receiver that isn't registered throws IllegalArgumentException,
            // which is ignored here; the same static instance must be used for both calls so they
            // pair up.
            context.unregisterReceiver(controlReceiver);
        } catch (IllegalArgumentException e) {
        }
        // Registering after the unregister keeps at most one registration on this context at a
        // time.
        context.registerReceiver(controlReceiver, intentFilter);
    }

    /**
     * 广播接收器 - 处理通知栏按钮事件
     * 
     * 响应播放/暂停、下一首按钮的广播
     */
    private static BroadcastReceiver controlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions other than play/pause and next fall through with no effect.
            if (intent.getAction().equals(ACTION_PLAY_PAUSE)) {
                // 播放/暂停按钮点击事件
                handlePlayPause();
            } else if (intent.getAction().equals(ACTION_NEXT)) {
                // 下一首按钮点击事件
                handleNext();
            }
        }
    };    
    
    /**
     * 处理播放/暂停按钮点击事件：后台播放器暂停或继续
     */
    private static void handlePlayPause() {
        // Delegates straight to pause() on the playlist player; no playback state is checked here.
        PlayerFactory.getPlaylistPlayer().pause();
    }

    /**
     * 处理下一首按钮点击事件：后台播放器播放队列的下一个
     */
    private static void handleNext() {
        Player player = PlayerFactory.getPlaylistPlayer();
        PlayList queue = player.getQueueItem();
        // canNext guards the advance. Example: at index 2 with canNext true, the same queue and
        // root task are played from index 3.
        if (player.canNext()) {
            player.playList(queue.getRootTask(), queue, queue.getCurrentIndex() + 1);
        }
    }    
}
