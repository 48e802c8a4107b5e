package app.core

import android.app.Activity
import android.os.Bundle
import com.ixtafen.event.EwEventSDK

/**
 * Passes every activity's lifecycle on to the events facade.
 */
class ActivityObserver : ActivityCallbacks() {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        EwEventSDK.onCreate(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        EwEventSDK.onResume(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        EwEventSDK.onPause(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        EwEventSDK.onDestroy(activity)
    }
}
