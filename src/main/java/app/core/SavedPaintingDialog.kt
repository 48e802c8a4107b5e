/*
 * Forwards taps on the dialog's two buttons to a DialogInterface listener that the Builder sets
 * before show; the listener gets the dialog and the tapped view's id.
 */
package app.core

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import learn.to.draw.glow.princess.R

/**
 * Asks what to do with a painting that has saved work: continue it (R.id.continue_) or start over
 * (R.id.renew). The listener gets the tapped button's id as which and dismisses the dialog itself.
 */
class SavedPaintingDialog(context: Context) : BaseDialog(context) {

    private var listener: DialogInterface.OnClickListener? = null

    init {
        val root = LayoutInflater.from(context).inflate(R.layout.dialog_saved_painting, null)
        // listener is read at tap time, so the Builder can assign it after the constructor has
        // wired the buttons; with none set, a tap does nothing and the dialog stays open.
        val click = View.OnClickListener { v -> listener?.onClick(this, v.id) }
        // The ?. skips a button the layout lacks instead of throwing.
        root.findViewById<View>(R.id.continue_)?.setOnClickListener(click)
        root.findViewById<View>(R.id.renew)?.setOnClickListener(click)
        applyContentView(root)
    }

    class Builder(private val context: Context) {
        private var listener: DialogInterface.OnClickListener? = null

        fun setOnClickListener(listener: DialogInterface.OnClickListener): Builder {
            this.listener = listener
            return this
        }

        fun show(): SavedPaintingDialog {
            val dialog = SavedPaintingDialog(context)
            dialog.listener = listener
            dialog.show()
            return dialog
        }
    }
}
