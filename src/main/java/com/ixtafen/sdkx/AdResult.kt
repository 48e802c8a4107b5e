package com.ixtafen.sdkx

/**
 * 广告展示结果: how one showAd call ended, passed once to its callback.
 */
enum class AdResult {
    /** 展示完成并关闭 */
    SUCCESS,

    /** 激励视频播放完成并获得奖励后关闭 */
    REWARDED,

    /** 没有可展示的广告或展示失败 */
    FAILED
}
