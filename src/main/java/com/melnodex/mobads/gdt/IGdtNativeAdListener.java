/*
 * Callbacks for native ad loading: failure with an error code, a loaded list of ad data, status
 * changes and per-ad rendering errors.
 */
package com.melnodex.mobads.gdt;

import java.util.List;

public interface IGdtNativeAdListener {
    /**
     * 广告加载失败时回调
     */
    void onNoAD(int errorCode);

    /**
     * 广告加载成功回调
     *
     * @param adList 加载到的原生广告数据列表
     */
    void onADLoaded(List<IGdtNativeAdDataRef> adList);

    /**
     * 当广告状态变动时回调
     */
    void onADStatusChanged(IGdtNativeAdDataRef ad);

    /**
     * 当广告渲染失败时回调
     */
    void onADError(IGdtNativeAdDataRef ad, int errorCode);
}
