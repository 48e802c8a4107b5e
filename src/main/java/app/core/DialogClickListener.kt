/*
 * ExitConfirmDialog calls this with the tapped view and keeps the dialog open when it returns
 * false.
 */
package app.core

import android.view.View

interface DialogClickListener {
    /** Returns true when the dialog should close after the click. */
    fun onClick(view: View?): Boolean
}
