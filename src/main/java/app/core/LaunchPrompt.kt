/*
 * Inflates dialog_launch_prompt into a BaseDialog on the given activity and shows it; the
 * prompt_ok button, when the layout has one, closes it.
 */
package app.core

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import learn.to.draw.glow.princess.R

/** The tip shown the first time a painting list opens: how to pick a picture. */
object LaunchPrompt {

    @JvmStatic
    fun show(activity: Activity) {
        // Showing a window for an activity that is finishing can fail, so nothing is shown then.
        if (activity.isFinishing) return
        val dialog = BaseDialog(activity)
        // Inflated with no parent, so the root's own layout params are dropped and the dialog
        // decides the size.
        val root = LayoutInflater.from(activity).inflate(R.layout.dialog_launch_prompt, null)
        root.findViewById<View>(R.id.prompt_ok)?.setOnClickListener { dialog.dismiss() }
        dialog.applyContentView(root)
        dialog.show()
    }
}
