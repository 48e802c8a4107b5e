/*
 * Shows long snackbars anchored to the given view: one plain, and one whose action sends the user
 * to this app's system settings page.
 */
package app.core

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View

import com.google.android.material.snackbar.Snackbar

import learn.to.draw.glow.princess.R

object SnackbarUtils {
    @JvmStatic
    fun show(view: View, resId: Int) {
        Snackbar.make(view, resId, Snackbar.LENGTH_LONG).show()
    }

    /** The message with an action that opens this app's page in the system settings. */
    @JvmStatic
    fun showSettings(activity: Activity, view: View, resId: Int) {
        Snackbar.make(view, resId, Snackbar.LENGTH_LONG)
            .setAction(R.string.settings) {
                // The package URI selects this app's details screen, where a permission denied for
                // good can still be granted.
                activity.startActivity(
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
                )
            }
            .show()
    }
}
