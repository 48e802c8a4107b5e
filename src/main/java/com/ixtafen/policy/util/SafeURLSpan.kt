package com.ixtafen.policy.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.text.style.URLSpan
import android.view.View
import com.ixtafen.sdkx.sdkXComponent

/**
 * An ew:// link opens the SDK's policy web dialog in the app (a link ending in "private" the
 * privacy policy, any other the terms); other links open as usual, and a link nothing can open
 * does nothing.
 */
class SafeURLSpan(url: String?) : URLSpan(url) {
    override fun onClick(widget: View) {
        val url = url ?: return
        if (url.startsWith("ew://")) {
            val activity = widget.context.findActivity() ?: return
            val component = sdkXComponent ?: return
            if (url.endsWith("private")) component.showPrivatePolicy(activity) else component.showTerms(activity)
            return
        }
        try {
            super.onClick(widget)
        } catch (e: ActivityNotFoundException) {
        }
    }

    private fun Context.findActivity(): Activity? {
        var context: Context? = this
        // Walks the wrapper chain from the view's context, since that context may wrap its
        // activity; a chain that ends without an activity gives null.
        while (context is ContextWrapper) {
            if (context is Activity) return context
            context = context.baseContext
        }
        return null
    }
}
