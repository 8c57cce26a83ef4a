package com.melnodex.oldboy.ui.format;

import java.util.Locale;

/**
 * 格式化工具类 - 提供各种数据格式化方法
 * 
 * 功能包括：
 * 1. 数量格式化（显示为"万"）
 * 2. 时长格式化（毫秒转为分:秒格式）
 */
public class FormatUtil {
    
    /**
     * Counts of 10000 and above switch to the 万 unit, for example 12345 becomes "1.2万".
     */
    private static int wanUnit = 10000;  // 一万
    private static Locale locale = Locale.getDefault();
    
    /**
     * 格式化数量
     * 超过1万显示为"x.x万"格式
     * 
     * @param count 数量
     * @return 格式化后的字符串
     */
    public static String formatCount(long count) {
        // Negative counts are always below the limit and are printed as plain numbers.
        if (count < wanUnit) {
            return String.valueOf(count);
        } else {
            // 将数值转为万为单位显示
            return String.format(locale, "%.1f万", (count * 1.0 / wanUnit));
        }
    }

    /**
     * 格式化时长（毫秒转为分:秒格式）
     * 
     * @param durationMs 时长（毫秒）
     * @return 格式化后的时间字符串
     */
    public static String formatDuration(int durationMs) {
        // 计算秒数
        int seconds = (durationMs / 1000) % 60;
        // 计算分钟数
        int minutes = durationMs / (60 * 1000);

        // Minutes are not wrapped at the hour, so 3725000 ms gives "62:05"; a negative input gives
        // negative fields.
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }
}
