/*
 * Callbacks for ad lifecycle events, each given the Ad involved. Load, failure and revenue
 * callbacks default to empty, so implementers must define only shown, clicked, closed and
 * rewarded.
 */
package com.ixtafen.sdkx

interface AdListener {

    /**
     * 广告加载成功
     */
    fun onAdLoaded(ad: Ad) {}

    /**
     * 广告加载失败
     */
    fun onAdFailedToLoad(ad: Ad, e: Exception) {}

    /**
     * 广告展示
     */
    fun onAdShown(ad: Ad)

    /**
     * 广告展示失败
     */
    fun onAdFailedToShow(ad: Ad, e: Exception) {}

    /**
     * 广告点击
     */
    fun onAdClicked(ad: Ad)

    /**
     * 广告关闭
     */
    fun onAdClosed(ad: Ad)

    /**
     * 激励视频播放完成
     */
    fun onAdRewarded(ad: Ad)

    /**
     * 广告收益
     */
    fun onAdRevenue(ad: Ad) {}

}
