/*
 * Forwards the create, resume, pause and destroy steps of every activity in the process to the
 * analytics SDK, passing the activity itself. Start, stop and state saving keep the empty bodies
 * of the base class.
 */
package app.core

import android.app.Activity
import android.os.Bundle
import com.ixtafen.remote_config.EwAnalyticsSDK

/**
 * Passes every activity's lifecycle on to the analytics SDK, which forwards it to the events
 * facade while event forwarding is on.
 */
class ActivityObserver : ActivityCallbacks() {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        EwAnalyticsSDK.onCreate(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        EwAnalyticsSDK.onResume(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        EwAnalyticsSDK.onPause(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        EwAnalyticsSDK.onDestroy(activity)
    }
}
