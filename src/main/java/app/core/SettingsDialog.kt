/*
 * The Builder, not the dialog, inflates the settings layout, hooks up its two items and shows it;
 * each show makes a new dialog.
 */
package app.core

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import learn.to.draw.glow.princess.R

/**
 * The main screen's settings: a tap on an item reports the item's view id (R.id.policy,
 * R.id.terms) as `which` to the listener.
 */
class SettingsDialog(context: Context) : BaseDialog(context) {

    class Builder(private val context: Context) {
        private var onItemClick: DialogInterface.OnClickListener? = null

        fun setOnItemClick(listener: DialogInterface.OnClickListener?): Builder {
            onItemClick = listener
            return this
        }

        fun show(): SettingsDialog {
            val dialog = SettingsDialog(context)
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_settings, null)
            // With a listener set, the listener decides whether to dismiss; with none, a tap just
            // closes the dialog.
            val click = View.OnClickListener { v -> onItemClick?.onClick(dialog, v.id) ?: dialog.dismiss() }
            // !! makes a layout without these ids fail at show with NullPointerException.
            view.findViewById<View>(R.id.policy)!!.setOnClickListener(click)
            view.findViewById<View>(R.id.terms)!!.setOnClickListener(click)
            dialog.applyContentView(view)
            dialog.show()
            return dialog
        }
    }
}
