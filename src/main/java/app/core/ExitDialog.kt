/*
 * Uses the default choice layout. A tap outside does not close it, but the back key still cancels
 * it, because the dialog stays cancelable.
 */
package app.core

import android.content.Context

/** Asks whether to save the drawing before leaving the painting screen. */
class ExitDialog(context: Context) : ChoiceDialog(context) {
    init {
        setCanceledOnTouchOutside(false)
    }
}
