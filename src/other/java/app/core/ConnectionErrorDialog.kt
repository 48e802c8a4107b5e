package app.core

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import com.hyprmx.android.R

internal class ConnectionErrorDialog : ErrorDialog {
    private var dialog: AlertDialog? = null

    /**
     * Shows an alertDialog allowing the user to respond to this connection error prompt.
     *
     * @param activity the parent activity
     * @param onClickAction callback invoked when the user taps the dialog's button
     */
    @SuppressLint("MissingPermission")
    override fun show(activity: Activity, onClickAction: () -> Unit) {
        // The suppressed MissingPermission check concerns activeNetworkInfo, which requires
        // ACCESS_NETWORK_STATE.
        val connectivityManager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as
                ConnectivityManager

        // If internet is unavailable let the user know.
        // If internet is available then the error must be another, more obscure, error.
        val networkInfo = connectivityManager.activeNetworkInfo
        val message = if (networkInfo != null &&
            networkInfo.isConnected
        ) {
            activity.getString(R.string.hyprmx_ad_display_error)
        } else {
            activity.getString(R.string.hyprmx_no_internet_error_message)
        }

        val listener = DialogClickWrapper(DialogInterface.OnClickListener { dialogInterface, _ ->
            if (this.dialog?.isShowing == true) {
                dialogInterface.dismiss()
            }
            dialogInterface.dismiss()
            onClickAction()
        })
        // Not cancelable, so the back key cannot close it; through the dialog, the OK button is
        // the only way onClickAction runs.
        val dialog = AlertDialog.Builder(activity)
            .setMessage(message)
            .setNegativeButton(activity.getString(android.R.string.ok), listener)
            .setCancelable(false)
            .create()

        // Avoid closing on outside tap
        dialog.setCanceledOnTouchOutside(false)
        // A finishing activity gets no dialog shown, yet it is still stored, so isShowing reports
        // false.
        if (!activity.isFinishing) {
            dialog.show()
        }
        listener.attachTo(dialog)
        this.dialog = dialog
    }

    override fun isShowing(): Boolean {
        return dialog?.isShowing ?: false
    }

    override fun dismiss() {
        dialog?.dismiss()
    }
}
