package com.melnodex.oldboy.ui.format;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.melnodex.base.util.StringUtils;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.AppInfo;
import com.melnodex.oldboy.thirdparty.analytics.ThirdPartyAnalytics;

import java.util.HashSet;
import java.util.List;

/**
 * 配置标志工具类 - 处理各种配置参数的解析和判断
 * 
 * 功能包括：
 * 1. 空值判断（列表、字符串）
 * 2. 渠道配置判断
 * 3. 版本号配置判断
 * 4. 系统设置读取（Android 4.2+）
 */
public class ConfigFlags {
    
    /**
     * 判断列表是否为空
     * 
     * @param items 列表对象
     * @return true表示列表为空或null，false表示有数据
     */
    public static boolean isListEmpty(List<?> items) {
        return (items == null || items.size() == 0);
    }
    
    /**
     * 判断字符串是否为空
     * 
     * @param text 字符串
     * @return true表示字符串为空，false表示有内容
     */
    public static boolean isStringEmpty(String text) {
        return StringUtils.isEmpty(text);
    }
    
    /**
     * 判断渠道是否在配置列表中
     * 
     * @param category 分类
     * @param configKey 配置键名
     * @return true表示当前渠道在配置列表中
     */
    public static boolean isChannelEnabled(String category, String configKey) {
        // 检查是否配置为"全部支持"
        String defaultValue = ThirdPartyAnalytics.Ins_Analytics.getConfigParam(
                category, configKey);
        // Only the exact lowercase value "all" switches every channel on, without consulting the
        // listed channels.
        if ("all".equals(defaultValue))
            return true;
        
        // 检查当前渠道是否在配置列表中
        String channel = AppInfo.UMENG_CHANNEL;
        // The channel must match one '|'-separated entry exactly; a prefix or substring of an
        // entry does not count.
        return containsConfigValue(category, configKey, channel);
    }
    
    /**
     * 判断版本号是否在配置列表中
     * 
     * @param category 分类
     * @param configKey 配置键名
     * @return true表示当前版本在配置列表中
     */
    public static boolean isVersionEnabled(String category, String configKey) {
        // The version code is compared as text, so "12" does not match an entry written as "012".
        String version = AppInfo.VERSION_CODE;
        return containsConfigValue(category, configKey, version);
    }
    
    /**
     * 判断配置值是否包含指定字符串
     * 
     * @param category 分类
     * @param configKey 配置键名
     * @param targetValue 目标值
     * @return true表示包含
     */
    public static boolean containsConfigValue(String category, String configKey, 
            String targetValue) {
        String rawValue = ThirdPartyAnalytics.Ins_Analytics.getConfigParam(
                category, configKey);
        // An empty or missing parameter yields false, so an unconfigured key means disabled.
        return containsToken(rawValue, targetValue);
    }
    
    /**
     * 解析配置值为集合（用|分隔）
     * 
     * @param category 分类
     * @return 配置值的集合
     */
    public static HashSet<String> parseConfigSet(String category) {
        HashSet<String> flags = new HashSet<String>();
        
        // An empty key is passed, so the set comes from the category's parameter rather than from
        // a named key.
        String rawValue = ThirdPartyAnalytics.Ins_Analytics.getConfigParam(category, "");
        if (StringUtils.isEmpty(rawValue))
            return flags;
        
        // 按 | 分隔符分割
        String[] items = rawValue.split("\\|");
        if ((items == null) || (items.length == 0))
            return flags;
        
        // 添加非空项到集合
        for (String item : items) {
            if (!StringUtils.isEmpty(item)) {
                // Duplicates collapse into one entry; the order of items is not kept.
                flags.add(item);
            }
        }

        return flags;
    }
    
    /**
     * 检查字符串是否包含指定的令牌（用|分隔）
     * 
     * @param container 容器字符串
     * @param token 要查找的令牌
     * @return true表示包含
     */
    public static boolean containsToken(String container, String token) {
        if (StringUtils.isEmpty(container))
            return false;
        
        // 按 | 分隔符分割
        String[] items = container.split("\\|");
        if ((items == null) || (items.length == 0))
            return false;
        
        // 遍历检查
        for (String item : items) {
            if (StringUtils.isEmpty(item))
                continue;
            
            if (item.equals(token))
                return true;
        }

        return false;
    }
    
    /**
     * 检查系统设置"始终销毁活动"是否开启 - Android 4.2+
     * 只在Android 4.2+版本中读取，低版本返回false
     * 
     * @return true表示开启
     */
    @SuppressLint("NewApi")
    public static boolean isAlwaysFinishActivities() {
        boolean isEnabled = false;
        
        try {
            // 仅在 API 17 及以上读取该设置项
            if (Build.VERSION.SDK_INT >= 17) {
                Context context = App.getApplicationInstance();
                // Only the value 1 counts as on; a missing setting reads as 0.
                isEnabled = (Settings.Global.getInt(context.getContentResolver(),
                        "always_finish_activities", 0) == 1);
            }
        } catch (Throwable e) {
            // 读取设置失败，默认返回false
        }
        
        return isEnabled;
    }
}
