package com.ixtafen.policy.util

import android.content.ActivityNotFoundException
import android.text.style.URLSpan
import android.view.View
import com.ixtafen.ads.showPolicyDialogAsync

/**
 * An ew:// link opens the policy web dialog in the app (a link ending in "private" the privacy
 * policy, any other the terms); other links open as usual, and a link nothing can open does
 * nothing.
 */
class SafeURLSpan(url: String?) : URLSpan(url) {
    override fun onClick(widget: View) {
        val url = url ?: return
        if (url.startsWith("ew://")) {
            widget.context.showPolicyDialogAsync(url.endsWith("private"))
            return
        }
        try {
            super.onClick(widget)
        } catch (e: ActivityNotFoundException) {
        }
    }
}
