/*
 * Maps resume and pause of any activity to Adjust.onResume and Adjust.onPause, which take no
 * activity, so only the order of these events reaches Adjust.
 */
package app.core

import android.app.Activity
import com.adjust.sdk.Adjust

/**
 * Tells Adjust when an activity comes to the front and when it leaves, for its session tracking.
 */
class ActivityTracker : ActivityCallbacks() {
    override fun onActivityResumed(activity: Activity) {
        Adjust.onResume()
    }

    override fun onActivityPaused(activity: Activity) {
        Adjust.onPause()
    }
}
