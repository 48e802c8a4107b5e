/*
 * Entry point to the feedback flow; @JvmStatic lets Java call it without INSTANCE, and a null
 * version or app id becomes an empty string.
 */
package app.core

import androidx.appcompat.app.AppCompatActivity

object FeedbackHelper {

    /** Opens the feedback pages over the activity for this app id and version. */
    @JvmStatic
    fun showFeedback(activity: AppCompatActivity, version: String?, appId: String?) {
        FeedbackSdk.getInstance().startSession(activity, appId.orEmpty(), version.orEmpty())
    }
}
