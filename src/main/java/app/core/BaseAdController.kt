/*
 * Abstract base for ad controllers. It holds the activity, ad unit id, listener, a main-looper
 * handler, a state and a retry limit, and computes invalidAdUnit once at construction.
 */
package app.core

import android.app.Activity
import android.os.Handler
import com.ixtafen.ads.isInvalid
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult

abstract class BaseAdController(
        @JvmField
        val activity: Activity,
        @JvmField
        val adUnitId: String,
        @JvmField
        val listener: AdListener
) {
    var callback: ((AdResult) -> Unit)? = null
    val handler = Handler(activity.mainLooper)
    var state = STATE_IDLE
    var retryLimit = 7
    @JvmField
    val invalidAdUnit: Boolean = adUnitId.isInvalid()

    abstract fun show(callback: ((AdResult) -> Unit)? = null)

    /**
     * Delivers a result to the pending callback at most once. Clearing it afterwards makes a later
     * result with no new show call invoke nothing.
     */
    fun notifyResult(result: AdResult) {
        callback?.invoke(result)
        callback = null
    }
}
