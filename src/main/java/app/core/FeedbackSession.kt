/*
 * Runs the feedback flow in one full-screen dialog whose only content is a FrameLayout, and
 * showPage swaps inflated pages into it, opening the dialog on first use. selectReason keeps the
 * reason and the autoSubmit flag in pageStates under the main page's layout id, where getPageState
 * hands them out. submit moves to the finish page and sends the request on the TaskExecutor's
 * single background thread, then posts the outcome back to the main thread. Dismissing the dialog
 * stops that thread and ends the session with FeedbackSdk, after which background tasks are
 * dropped.
 */
package app.core

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import com.ixtafen.android.feedback.R
import com.ixtafen.feedback.internal.FeedbackApi
import com.ixtafen.feedback.internal.FeedbackFinishPage
import com.ixtafen.feedback.internal.FeedbackMainPage
import com.ixtafen.feedback.internal.FeedbackReason
import com.ixtafen.feedback.internal.FeedbackRequest
import java.io.IOException
import java.util.Locale
import java.util.concurrent.Executors

/**
 * One pass through the feedback pages, shown in a full-screen dialog over the activity: the
 * request being filled in, the user's locales, the screenshot picker, a background thread for the
 * network and image work, and what each page was opened with.
 */
class FeedbackSession(activity: AppCompatActivity, appId: String, version: String) {

    /**
     * Built from the activity, app id and version; submit sends this object as it stands at the
     * moment of the call.
     */
    @JvmField
    val request = FeedbackRequest(activity, appId, version)

    /**
     * A String copied once at construction, so later changes to request.language do not reach it.
     */
    @JvmField
    val language: String = request.language

    /** The user's locale as a language tag, then its language alone, e.g. en-US, en. */
    @JvmField
    val locales: List<String> = listOf(Locale(request.language, request.country).toLanguageTag(), request.language).distinct()

    /**
     * Result callbacks go through the activity given here, so launches depend on that activity's
     * result registry.
     */
    @JvmField
    val imageLauncher = ImageLauncher(activity)

    /**
     * Shut down by the dialog's dismiss listener; tasks handed to it after that are dropped.
     */
    @JvmField
    val executor = TaskExecutor()

    /**
     * The page that showPage last put in the container; only this class assigns it.
     */
    var currentPage: FeedbackPage<*>? = null
        private set

    /**
     * Keyed by layout resource id; an entry stays until another put for the same layout replaces
     * it, so reopening a page sees its latest arguments.
     */
    private val pageStates = SparseArray<Any>()
    /**
     * Themed with FeedbackTheme, so every page inflated from container.context gets that theme.
     */
    private val dialog = BaseDialog(ContextThemeWrapper(activity, R.style.FeedbackTheme))
    private val container = FrameLayout(dialog.context)

    init {
        dialog.applyContentView(container)
        // Makes the dialog cover the whole screen instead of wrapping its content.
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Every dismiss, close included, ends here: the background thread stops taking tasks and
        // FeedbackSdk is told the session is over.
        dialog.setOnDismissListener {
            executor.shutdown()
            FeedbackSdk.getInstance().endSession(this)
        }
    }

    /** What the page of this layout was opened with, or null. */
    fun getPageState(layoutId: Int): Any? = pageStates.get(layoutId)

    /** Replaces the current page with the one of this layout. */
    fun showPage(layoutId: Int): FeedbackPage<*> {
        // Only one page lives in the container at a time.
        container.removeAllViews()
        // The layout's root must implement FeedbackPage or the cast throws; passing the container
        // without attaching keeps the root's XML layout params.
        val page = LayoutInflater.from(container.context).inflate(layoutId, container, false) as FeedbackPage<*>
        currentPage = page
        container.addView(page.getPage())
        // The first call opens the dialog; later calls only swap the content.
        if (!dialog.isShowing) dialog.show()
        return page
    }

    /** Opens the main page for the reason's scenes; autoSubmit opens it on its text panel. */
    fun selectReason(reason: FeedbackReason, autoSubmit: Boolean) {
        // Stored before showPage so the state is in place when the page is inflated; index 0 is
        // the reason, index 1 the autoSubmit flag.
        pageStates.put(FeedbackMainPage.getLayoutRes(), arrayOf<Any>(reason, autoSubmit))
        showPage(FeedbackMainPage.getLayoutRes())
    }

    /** Goes on past the reason step: the type is set and nothing is left to choose, so it is sent. */
    fun proceed() = submit()

    /** Sends the request on the background thread; the finish page shows the answer. */
    fun submit() {
        // The finish layout's root must be a FeedbackFinishPage for this cast to hold.
        val page = showPage(FeedbackFinishPage.getLayoutRes()) as FeedbackFinishPage
        val message = page.requireView<TextView>(R.id.feedback_finish_message)
        // The loading state is up before the send starts, and the button closes the dialog at any
        // time, even mid-send.
        page.getAnimView().showLoading()
        message.setText(R.string.feedback_sending)
        page.getFinishButton().setOnClickListener { close() }
        // If the session was already dismissed, the executor drops this task and nothing is sent.
        executor.runInBackground {
            // An IOException counts as not sent; otherwise sent is whatever submitFeedback
            // returns.
            val sent = try {
                FeedbackApi.submitFeedback(FeedbackSdk.getInstance().client, request)
            } catch (e: IOException) {
                e.printStackTrace()
                false
            }
            // Views are touched only back on the main thread.
            executor.runOnUiThread {
                page.getAnimView().hideLoading()
                message.setText(if (sent) R.string.feedback_sent else R.string.feedback_not_sent)
            }
        }
    }

    /**
     * Dismissing fires the listener set in init, so close also shuts the executor and ends the
     * session.
     */
    fun close() = dialog.dismiss()

    /** The network and image work off the UI thread, and the way back to it. */
    class TaskExecutor {
        // A single thread, so background tasks run one at a time in the order given.
        private val background = Executors.newSingleThreadExecutor()
        private val ui = Handler(Looper.getMainLooper())

        fun runInBackground(task: Runnable) {
            // After shutdown the task is dropped silently instead of being rejected with an
            // exception.
            if (!background.isShutdown) background.execute(task)
        }

        fun runOnUiThread(task: Runnable) {
            // Posts to the main looper, so the task runs later even when called from the main
            // thread.
            ui.post(task)
        }

        // Only the session's dismiss listener calls it here; tasks already queued still run.
        internal fun shutdown() = background.shutdown()
    }

    /** Picks an image, asking for the permission to read images first when it isn't granted. */
    class ImageLauncher(private val activity: ComponentActivity) {

        fun interface OnImagePicked {
            fun onPicked(uri: Uri?)
        }

        /**
         * Increases with each registration, so each register call uses a key no other registration
         * holds.
         */
        private var nextKey = 0

        fun launchForImage(onPicked: OnImagePicked, onDenied: Runnable) {
            // From API 33 images need READ_MEDIA_IMAGES; older versions need
            // READ_EXTERNAL_STORAGE.
            val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES
            else Manifest.permission.READ_EXTERNAL_STORAGE
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                pick(onPicked)
            } else {
                // The permission request is its own one-shot registration: a grant goes on to the
                // picker, a refusal runs onDenied.
                register(ActivityResultContracts.RequestPermission()) { granted ->
                    if (granted) pick(onPicked) else onDenied.run()
                }.launch(permission)
            }
        }

        private fun pick(onPicked: OnImagePicked) {
            // uri is null when the user leaves the picker without choosing.
            register(ActivityResultContracts.GetContent()) { uri -> onPicked.onPicked(uri) }.launch("image/*")
        }

        /** Registers for one result; the registration ends when the result arrives. */
        private fun <I, O> register(contract: ActivityResultContract<I, O>, callback: (O) -> Unit): ActivityResultLauncher<I> {
            // Declared before register is called so that the callback can reach the launcher it
            // belongs to.
            var launcher: ActivityResultLauncher<I>? = null
            // Registering on the registry directly instead of through registerForActivityResult
            // allows calls after the activity has started, but nothing unregisters it
            // automatically; keys run feedback_image_0, feedback_image_1 and so on.
            launcher = activity.activityResultRegistry.register("feedback_image_" + nextKey++, contract) {
                // Unregistering before the callback runs leaves each launcher good for exactly one
                // result.
                launcher?.unregister()
                callback(it)
            }
            return launcher
        }
    }
}
