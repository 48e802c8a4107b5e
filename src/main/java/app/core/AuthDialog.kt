/*
 * Builds a full-screen dialog in code: a white frame holding a WebView filled with policy HTML
 * from the policy SDK, with a close button pinned top right. build is private and Builder.show
 * builds and shows in one step, so a caller never gets a dialog that has not been shown.
 */
package app.core

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageButton
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.R

/**
 * Shows the privacy policy built on the device, with a close button, where the online policy page
 * cannot be reached.
 */
class AuthDialog private constructor(context: Context) : BaseDialog(context) {

    class Builder(private val context: Context) {
        private fun build(): AuthDialog {
            val dialog = AuthDialog(context)
            val rootView = FrameLayout(context)
            rootView.setBackgroundColor(Color.WHITE)
            val webView = WebView(context)
            // The HTML is loaded from the string itself with no base URL and no history URL, so no
            // network request is needed to render the page.
            webView.loadDataWithBaseURL(null, EwPolicySDK.newBuilder(context).viewType(1).buildHtml(),
                "text/html; charset=utf-8", "utf-8", null)
            rootView.addView(webView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            val close = ImageButton(context).apply {
                setBackgroundResource(R.drawable.sdkx_close)
                setOnClickListener { dialog.dismiss() }
            }
            // Converts 16 dp to pixels; for example, density 2.0 gives a 32 px gap from the top
            // and right edges.
            val margin = (16 * context.resources.displayMetrics.density).toInt()
            rootView.addView(close, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.TOP or Gravity.RIGHT
                rightMargin = margin
                topMargin = margin
            })
            dialog.applyContentView(rootView)
            // Must come after applyContentView, which sets the height to WRAP_CONTENT; this call
            // replaces it with MATCH_PARENT so the page fills the screen.
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            return dialog
        }

        fun show(): AuthDialog = build().also { it.show() }
    }
}
