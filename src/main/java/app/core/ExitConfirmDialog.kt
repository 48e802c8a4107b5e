/*
 * The Builder collects a click listener and a policy type. build then inflates the policy SDK's
 * exit layout, picks the message by type and sends both Exit and Back to one handler. The dialog
 * ignores the back key and taps outside it, so only those two buttons can close it.
 */
package app.core

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.ixtafen.policy.R

/**
 * Asks whether to leave the app after the policy was declined: Exit or Back, both reported to the
 * click listener.
 */
class ExitConfirmDialog private constructor(context: Context) : BaseDialog(context) {

    class Builder(private val context: Context) {
        private var listener: DialogClickListener? = null
        /**
         * Defaults to 2, so without setPolicyType the message names both the terms and the privacy
         * policy.
         */
        private var policyType = 2

        fun setOnClickListener(listener: DialogClickListener): Builder {
            this.listener = listener
            return this
        }

        /** Type 1 names the privacy policy alone, any other the terms and the privacy policy. */
        fun setPolicyType(type: Int): Builder {
            policyType = type
            return this
        }

        fun build(): ExitConfirmDialog {
            val dialog = ExitConfirmDialog(context)
            val rootView = LayoutInflater.from(context).inflate(R.layout.ew_policy_dialog_exit, null)
            rootView.findViewById<TextView>(R.id.ew_policy_exit_msg)?.setText(
                if (policyType == 1) R.string.ew_policy_exit_msg_private else R.string.ew_policy_exit_msg
            )
            val onClick = View.OnClickListener { view ->
                if (listener?.onClick(view) != false) dialog.dismiss()
            }
            rootView.findViewById<View>(R.id.ew_policy_exit)?.setOnClickListener(onClick)
            rootView.findViewById<View>(R.id.ew_policy_back)?.setOnClickListener(onClick)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
            dialog.applyContentView(rootView)
            return dialog
        }
    }
}
