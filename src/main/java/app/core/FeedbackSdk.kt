/*
 * A lazily created singleton. startSession closes the previous session, opens a new one on the
 * start page and, when needed, fetches reasons in the background and posts them back on the UI
 * thread. endSession clears the session only while it is still the current one, so a late close of
 * an old session leaves a newer one in place.
 */
package app.core

import androidx.appcompat.app.AppCompatActivity
import com.ixtafen.feedback.internal.FeedbackApi
import com.ixtafen.feedback.internal.FeedbackReason
import com.ixtafen.feedback.internal.FeedbackStartPage
import okhttp3.OkHttpClient
import java.io.IOException

/**
 * Holds the feedback flow's shared state: the running session, the reasons of the app id last
 * asked for, and the contact the user typed (kept for the next session).
 */
class FeedbackSdk private constructor() {

    @JvmField
    var contact: String? = null

    var session: FeedbackSession? = null
        private set

    var reasons: List<FeedbackReason> = emptyList()
        private set

    private var reasonsAppId: String? = null

    /**
     * Built on first use and shared by every session and fetch.
     */
    val client: OkHttpClient by lazy { FeedbackApi.createHttpClient() }

    /**
     * Ends any running session, starts one for this app id and version on its start page, and
     * fetches the reasons when they are not held yet. Runs on the UI thread.
     */
    fun startSession(activity: AppCompatActivity, appId: String, version: String): FeedbackSession {
        session?.close()
        // Reasons belong to one app id; a switch of ids drops them so that the pages never list
        // another app's reasons.
        if (appId != reasonsAppId) {
            reasons = emptyList()
            reasonsAppId = appId
        }
        val started = FeedbackSession(activity, appId, version)
        // The pages read the session while they inflate.
        session = started
        started.showPage(FeedbackStartPage.getLayoutRes())
        if (reasons.isEmpty()) {
            // Runs on the new session's executor away from the UI thread. An IOException gives an
            // empty list, so the next session tries again.
            started.executor.runInBackground {
                val fetched = try {
                    FeedbackApi.fetchReasons(client, appId)
                } catch (e: IOException) {
                    e.printStackTrace()
                    emptyList()
                }
                started.executor.runOnUiThread {
                    // Results are dropped if a different app id was asked for in the meantime.
                    // Only a session that is still current refreshes its page, because a newer
                    // session may own the screen.
                    if (reasonsAppId == appId) reasons = fetched
                    if (session === started) started.currentPage?.refresh()
                }
            }
        }
        return started
    }

    internal fun endSession(ended: FeedbackSession) {
        if (session === ended) session = null
    }

    companion object {
        /**
         * by lazy synchronizes creation by default, so only one instance exists even if two
         * threads ask first.
         */
        private val sdk by lazy { FeedbackSdk() }

        @JvmStatic
        fun getInstance(): FeedbackSdk = sdk
    }
}
