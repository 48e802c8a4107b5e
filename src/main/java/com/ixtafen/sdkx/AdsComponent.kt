/*
 * Ad interface whose members all have do-nothing defaults. showAd never invokes its callback,
 * hasAd reports false and bannerHeight is 0, so an implementation overrides only what it supports.
 */
package com.ixtafen.sdkx

import android.app.Activity

/**
 * 广告组件
 */
interface AdsComponent {

    /**
     * 展示广告
     */
    fun showAd(type: AdType, callback: ((AdResult) -> Unit)? = null) {}

    /**
     * 检查是否有指定类型广告
     */
    fun hasAd(type: AdType): Boolean {
        return false
    }

    /**
     * 设置广告监听
     */
    fun setAdListener(adListener: AdListener) {}

    /**
     * 展示广告调试器
     */
    fun showDebugger(activity: Activity) {}

    /**
     * 获取Banner高度
     * @return 返回Banner高度
     */
    val bannerHeight: Int
        get() {
            return 0
        }

    /**
     * 隐藏 Banner 广告
     */
    fun hideBanner() {}

    /**
     * 显示原生广告
     */
    fun showNative(params: NativeAdParams) {}

    /**
     * 隐藏原生广告
     */
    fun hideNative() {}

}
