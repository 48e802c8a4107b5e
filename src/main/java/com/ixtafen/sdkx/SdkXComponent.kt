/*
 * One implementation is handed to injectSdkXComponent, and callers then reach it through the
 * nullable sdkXComponent holder. getChannel carries InternalApi, so code outside the SDK gets an
 * opt-in warning when it calls it. Events and user properties each name one EventEndPoint per
 * call. launchFlow reports through a callback that receives a LaunchAction and a Boolean, and an
 * actionList may be null.
 */
package com.ixtafen.sdkx

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity

/**
 * 合并SDK组件: launch flow, policy pages, feedback, promo card, events and purchases.
 */
interface SdkXComponent {

    /**
     * 当前渠道
     */
    @InternalApi
    fun getChannel(): String

    fun checkNetworkAvailable(activity: Activity): Boolean

    fun showFeedback()

    fun showTerms(activity: Activity)

    fun showPrivatePolicy(activity: Activity)

    /**
     * 启动流程: runs the actions in order and reports the last one, or the one that failed.
     */
    fun launchFlow(activity: AppCompatActivity, actionList: List<LaunchAction>?, callback: (LaunchAction, Boolean) -> Unit)

    fun getOnlineParam(key: String): String

    fun showAdCard(eventParams: Map<String, Any?>)

    fun hasAdCard(): Boolean

    fun setUserProperty(endPoint: EventEndPoint, key: String, value: Any)

    fun trackEvent(endPoint: EventEndPoint, key: String, params: Map<String, Any?>?)

    fun verifyPurchase(purchase: Purchase)
}
