/*
 * Shows a two-button dialog asking for a rating; the positive button opens the app's listing
 * through a market: link. The dialog is returned so the caller can keep it or dismiss it.
 */
package app.core

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

import learn.to.draw.glow.princess.R

object RatePrompt {
    /** Shows the rating dialog and returns it: Rate opens the app's store page, Later closes it. */
    @JvmStatic
    fun show(activity: Activity): Dialog {
        val dialog = ChoiceDialog(activity)
        dialog.setTitleText(R.string.rate_title)
        dialog.setMessage(R.string.rate_message)
        dialog.setPositiveText(R.string.rate_now)
        dialog.setNegativeText(R.string.rate_later)
        dialog.setListener(object : ChoiceDialog.Listener {
            // Any other id, including the negative button, does nothing here.
            override fun onChoice(id: Int) {
                if (id == R.id.dialog_positive) {
                    try {
                        // Without an app that handles market: links, the exception is caught and
                        // only printed, so the tap has no visible effect.
                        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                    }
                }
            }
        })
        dialog.show()
        return dialog
    }
}
