/*
 * The layout is inflated once in the constructor and handed to applyContentView; the two setters
 * only change text on the held views, and the button always dismisses whatever label it shows.
 */
package app.core

import android.content.Context
import android.view.LayoutInflater
import android.widget.Button
import android.widget.TextView
import androidx.annotation.StringRes
import learn.to.draw.glow.princess.R

/**
 * A message and one button that closes the dialog.
 */
class MessageDialog(context: Context) : BaseDialog(context) {
    private val messageView: TextView
    private val button: Button

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_message, null)
        // The !! asserts make construction fail if the layout lacks either id.
        messageView = view.findViewById(R.id.message_text)!!
        button = view.findViewById(R.id.message_button)!!
        button.setOnClickListener { dismiss() }
        applyContentView(view)
    }

    fun setMessage(@StringRes resId: Int) {
        messageView.setText(resId)
    }

    fun setPositiveButton(@StringRes resId: Int) {
        button.setText(resId)
    }
}
