/*
 * Subclasses build their view, pass it to applyContentView and route taps to performItemClick. The
 * listener set through setOnItemClickListener receives the tapped view's id before the dialog
 * closes.
 */
package app.core

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.appcompat.app.AppCompatDialog

/**
 * The common look of the app's and the SDK's dialogs: no title, a transparent frame around the
 * content view, and item clicks reported by view id.
 */
open class BaseDialog(context: Context) : AppCompatDialog(context) {

    interface OnItemClickListener {
        fun onItemClick(id: Int)
    }

    protected var itemClickListener: OnItemClickListener? = null

    init {
        // Window features must be requested before content is set. This runs in the base init,
        // which comes before any subclass init that calls applyContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        itemClickListener = listener
    }

    /** Reports a click on the view with the given id to the listener, then dismisses. */
    protected fun performItemClick(id: Int) {
        itemClickListener?.onItemClick(id)
        dismiss()
    }

    fun applyContentView(view: View) {
        setContentView(view)
        // The transparent background removes the default window frame, so only the content view's
        // own background shows; the width then fills the screen and the height follows the
        // content.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
