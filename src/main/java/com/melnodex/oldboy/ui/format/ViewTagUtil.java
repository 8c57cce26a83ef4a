package com.melnodex.oldboy.ui.format;

import android.view.View;

/**
 * View 标签工具类 - 提供获取View标签中存储数据的方法
 */
public class ViewTagUtil {
    
    /**
     * 获取View的标签值（整数）
     * 如果View为null或标签转换失败，则返回-1
     * 
     * @param view 要获取标签的View对象
     * @return 标签中的整数值，失败返回-1
     */
    public static int getTagAsInt(View view) {
        // -1 is the failure value, so a tag that really holds -1 cannot be told apart from a
        // failure.
        int ret = -1;
        
        // 检查view和tag是否有效
        if ((view == null) || (view.getTag() == null))
            return ret;
        
        try {
            // 将tag转换为字符串后解析为整数
            String tagStr = view.getTag().toString();
            // Only whole decimal numbers parse; a tag such as "3.0" or " 3" gives -1.
            ret = Integer.parseInt(tagStr);
        } catch (Throwable e) {
            // 忽略所有转换异常
        }
        
        return ret;
    }
}
