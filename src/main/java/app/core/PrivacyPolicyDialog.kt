/*
 * Shows a privacy-policy consent dialog that cannot be cancelled, and passes its accept and
 * disagree clicks to a result listener. Builder creates the dialog and installs its own click
 * handler on it. build() inflates the content, so setPolicyType must be called before build().
 * Policy type 1 selects the layout with a consent checkbox: accept is refused until the box is
 * ticked, and each refused tap shows a throttled toast and queues main-thread messages that blink
 * the checkbox background. Any other type uses the footer layout, where accept works at once.
 */
package app.core

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.ixtafen.config.EwConfigSDK
import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.R
import com.ixtafen.policy.util.SafeURLSpan

/**
 * Also acts as the Handler.Callback for its own blink handler, so delayed messages arrive in
 * handleMessage.
 */
class PrivacyPolicyDialog private constructor(context: Context) : BaseDialog(context), Handler.Callback {

    /**
     * Highlight view behind the checkbox. It stays null in the footer layout, and then no blink is
     * set up.
     */
    private var checkBackgroundView: View? = null
    /**
     * Created lazily on the main looper by the first refused accept. All its messages use what 0,
     * so removeMessages(0) clears them.
     */
    private var handler: Handler? = null
    /**
     * Built on the first refused accept and reused for every later blink.
     */
    private var blinkAnimator: ObjectAnimator? = null
    private var clickListener: View.OnClickListener? = null

    private var lastToastTime: Long = 0L
    /**
     * True when accept may proceed. It is forced true without a checkbox and otherwise mirrors the
     * checkbox selection.
     */
    private var checkOptional = false
    /**
     * The value 1 selects the checkbox layout. Builder may override it, but only before build().
     */
    private var policyType: Int = EwPolicySDK.authVersion
    /**
     * Stays at OnLineCtrl here, so applyDisagreeLayout takes the button arrangement from remote
     * config.
     */
    private var disagreeState = EwPolicySDK.DisagreeState.OnLineCtrl

    /**
     * Must run once before the dialog is shown, after clickListener and policyType are set,
     * because it reads both.
     */
    private fun buildContent() {
        val hasCheckbox = policyType == 1
        if (!hasCheckbox) checkOptional = true
        val resId = if (hasCheckbox) R.layout.ew_policy_dialog_private_policy else R.layout.ew_policy_dialog_private_policy_gp
        val textId = if (hasCheckbox) R.string.ew_policy_private_policy_msg else R.string.ew_policy_pp_footer

        val rootView = LayoutInflater.from(context).inflate(resId, null)
        val acceptView = rootView.findViewById<View>(R.id.ew_policy_accept)
        val disagreeView = rootView.findViewById<View>(R.id.ew_policy_disagree)
        acceptView?.setOnClickListener(clickListener)
        disagreeView?.setOnClickListener(clickListener)
        setCanceledOnTouchOutside(false)
        // Consuming every key event, back included, together with the outside-touch setting,
        // leaves the two buttons as the only way to close the dialog.
        setOnKeyListener { _, _, _ -> true }
        applyContentView(rootView)

        rootView.findViewById<TextView>(R.id.ew_policy_private_policy_msg)?.let { tv ->
            tv.movementMethod = LinkMovementMethod.getInstance()
            // Replaces the fixed link prefix in the string resource with one built from this app's
            // package name, then parses the HTML.
            val h = context.resources.getString(textId).replace("ew://studio.example".toRegex(), "ew://${context.packageName}")
            // The cast relies on the Spanned returned by Html.fromHtml being a
            // SpannableStringBuilder.
            val t = fromHtml(h) as SpannableStringBuilder
            val us = t.getSpans(0, t.length, URLSpan::class.java)
            for (s in us) {
                if (s != null)  replaceUrlSpan(t, s)
            }
            tv.text = t
        }

        if (!checkOptional) {
            (acceptView?.parent as? ConstraintLayout)?.let {
                val lp = it.layoutParams
                if (lp is ConstraintLayout.LayoutParams) {
                    // Integer division cuts the button row's top margin to a third; for example,
                    // 40 px becomes 13 px.
                    lp.topMargin /= 3
                    it.layoutParams = lp
                }
            }

            rootView.findViewById<TextView>(R.id.ew_policy_check_text)?.let {
                it.movementMethod = LinkMovementMethod.getInstance()
                val h = context.resources.getString(R.string.ew_policy_private_policy_checkbox_text).replace("ew://studio.example".toRegex(), "ew://${context.packageName}")
                val t = fromHtml(h) as SpannableStringBuilder
                val us = t.getSpans(0, t.length, URLSpan::class.java)
                for (s in us) {
                    if (s != null)  replaceUrlSpan(t, s)
                }
                it.text = t
            }

            rootView.findViewById<View>(R.id.ew_policy_check)?.let {
                it.visibility = View.VISIBLE
                // Toggling the box updates checkOptional. Once the box is ticked, any pending or
                // running blink is stopped.
                it.setOnClickListener { v -> onCheckToggled(v) }
            }

            checkBackgroundView = rootView.findViewById<View>(R.id.ew_policy_check_bg)?.apply {
                // Kept hidden until a blink animation makes it visible.
                visibility = View.INVISIBLE
            }

            // Only the checkbox layout registers this listener, since only that layout can have
            // pending blink messages.
            setOnDismissListener { onDialogDismissed(it) }
        }

        // If either button is missing from the layout, the disagree arrangement stays as inflated.
        if (acceptView != null && disagreeView != null) {
            applyDisagreeLayout(acceptView, disagreeView, disagreeState)
        }
    }

    /**
     * Runs for each delayed message from handleUncheckedClick. It starts the blink only when it is
     * not already running, so overlapping messages never restart it. It always reports the message
     * as handled.
     */
    override fun handleMessage(msg: Message): Boolean {
        if (blinkAnimator?.isRunning == true) {
            return true
        } else {
            blinkAnimator?.start()
        }
        return true
    }

    private fun onCheckToggled(v: View) {
        v.isSelected = !v.isSelected
        checkOptional = v.isSelected
        if (checkOptional) {
            // Ticking cancels the queued blinks as well as any blink in progress. Unticking does
            // not restart them.
            handler?.removeMessages(0)
            if (blinkAnimator?.isRunning == true) blinkAnimator?.cancel()
        }
    }

    fun fromHtml(h: String): CharSequence {
        // API 24 and later take an explicit legacy mode; older versions use the single-argument
        // form.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(h, Html.FROM_HTML_MODE_LEGACY) else Html.fromHtml(h)
    }

    private fun replaceUrlSpan(s: SpannableStringBuilder, span: URLSpan) {
        val start = s.getSpanStart(span)
        val end = s.getSpanEnd(span)
        val flags = s.getSpanFlags(span)
        // The new span copies the original's range and flags before the old span is removed, so
        // each link keeps a single URL span.
        s.setSpan(SafeURLSpan(span.url), start, end, flags)
        s.removeSpan(span)
    }

    private fun onDialogDismissed(dialog: DialogInterface) {
        // Drops queued blink messages so that none start the animator after the dialog closes.
        handler?.removeMessages(0)
        if (blinkAnimator?.isRunning == true) blinkAnimator?.cancel()
    }

    /**
     * Returns true when accept may proceed. Otherwise it shows the reminder, schedules the blink
     * and returns false, so the caller keeps the dialog open.
     */
    private fun handleUncheckedClick(): Boolean {
        if (checkOptional) return true
        val now = System.currentTimeMillis()
        // The toast is throttled to one per 2000 ms. For example, taps at 0, 1500 and 2100 ms show
        // toasts at 0 and 2100.
        if (now - lastToastTime > 2000) {
            ToastHelper.showToast(context, R.string.ew_policy_private_policy_checkbox_toast)
            lastToastTime = now
        }
        // Without the background view there is nothing to blink, but the click is still refused.
        val bg = checkBackgroundView ?: return false
        // Blinks the checkbox background to point the user at it
        val animator = blinkAnimator ?: ObjectAnimator.ofFloat(bg, "alpha", 0f, 1f, 0f, 1f, 0f, 1f, 0f).apply {
            // Seven alpha keyframes over 1300 ms give three fade-in and fade-out flashes of about
            // 217 ms per segment.
            duration = 1300
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {}
                // Ending or cancelling hides the view again, so it is visible only during a blink.
                override fun onAnimationEnd(animation: Animator) {
                    bg.visibility = View.INVISIBLE
                }

                override fun onAnimationCancel(animation: Animator) {
                    bg.visibility = View.INVISIBLE
                }

                override fun onAnimationStart(animation: Animator) {
                    bg.alpha = 0f
                    bg.visibility = View.VISIBLE
                }
            })
        }
        // Cancelling here hides the background. The blink restarts from the delayed messages, not
        // directly.
        if (animator.isRunning) animator.cancel()
        val handler = this.handler
            ?: Handler(Looper.getMainLooper(), this).also { this.handler = it }
        this.blinkAnimator = animator
        // The first blink starts 1500 ms after the tap, and a second is queued at 4300 ms. Earlier
        // messages are not removed, so rapid taps add more of them, and handleMessage ignores
        // those that arrive mid-blink.
        handler.sendEmptyMessageDelayed(0, 1500)
        handler.sendEmptyMessageDelayed(0, 3000 + 1300L)
        return false
    }

    /**
     * Only OnLeft and Invisible change the inflated layout; every other resolved state returns
     * unchanged.
     */
    private fun applyDisagreeLayout(acceptView: View, disagreeView: View, configured: EwPolicySDK.DisagreeState) {
        val state = if (configured == EwPolicySDK.DisagreeState.OnLineCtrl) {
            // The default is OnBottom's number. A value that matches no state, or matches
            // OnLineCtrl itself, falls back to OnLeft.
            val v = EwConfigSDK.currentSource.getIntValue("ew_policy_disagree_state", EwPolicySDK.DisagreeState.OnBottom.no_)
            EwPolicySDK.DisagreeState.values().firstOrNull { it.no_ == v && it != EwPolicySDK.DisagreeState.OnLineCtrl }
                ?: EwPolicySDK.DisagreeState.OnLeft
        } else configured

        if (state == EwPolicySDK.DisagreeState.Invisible) {
            disagreeView.visibility = View.GONE
            return
        }

        // Rebuilds the buttons as a horizontal spread chain with disagree on the left. Weights 1
        // and 2 give disagree one third of the shared width and accept two thirds.
        if (state == EwPolicySDK.DisagreeState.OnLeft) {
            val aLp = acceptView.layoutParams as ConstraintLayout.LayoutParams
            val lp = disagreeView.layoutParams as ConstraintLayout.LayoutParams

            aLp.setMargins(0, 0, 0, 0)
            aLp.leftToLeft = ConstraintLayout.LayoutParams.UNSET
            aLp.leftToRight = R.id.ew_policy_disagree
            aLp.horizontalWeight = 2f
            acceptView.layoutParams = aLp

            lp.width = 0
            lp.topToBottom = ConstraintLayout.LayoutParams.UNSET
            lp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            lp.rightToRight = ConstraintLayout.LayoutParams.UNSET
            lp.rightToLeft = R.id.ew_policy_accept
            lp.horizontalWeight = 1f
            lp.horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD
            // Leaves a 12 dp gap right of disagree; for example, density 2.5 gives 30 px.
            lp.setMargins(0, 0, (12 * context.resources.displayMetrics.density).toInt(), 0)
            disagreeView.layoutParams = lp
            disagreeView.setBackgroundResource(R.drawable.ew_policy_btn_cancel)
        } else {
            return
        }
    }

    /**
     * Creates the dialog up front and sets its click listener in init, before buildContent reads
     * it.
     */
    class Builder(private val context: Context) {
        private var listener: PolicyResultListener? = null
        private var lastExitTipTime: Long = 0L
        /**
         * Persistent value under the key policy_state. Accept writes 1 into it, and build() calls
         * updateFlag with 8.
         */
        private val policyState = PersistentLong(context, "policy_state")
        /**
         * Stays at OnLineCtrl, so the disagree action is read from remote config on each tap.
         */
        private var disagreeAction = EwPolicySDK.DisagreeAction.OnLineCtrl
        private val dialog = PrivacyPolicyDialog(context)

        init {
            dialog.clickListener = View.OnClickListener { onButtonClick(it) }
        }

        /**
         * Every branch that does not return ends by dismissing this dialog, including after
         * onAccept, onExit or opening the exit confirmation.
         */
        private fun onButtonClick(view: View?) {
            when (view?.id) {
                R.id.ew_policy_accept -> {
                    // A refused accept is logged separately and returns before dismiss, which
                    // keeps the dialog up.
                    if (!dialog.handleUncheckedClick()) {
                        EwEventSDK.logEvent(context, "button_click", mapOf("button_id" to "privacy_confirm_invalid"))
                        return
                    }
                    EwEventSDK.logEvent(context, "button_click", mapOf("button_id" to "privacy_confirm"))
                    // Consent is written and saved before onAccept runs.
                    policyState.setValue(1L)
                    PolicyStateManager.getInstance().save(policyState)
                    listener?.onAccept()
                }
                R.id.ew_policy_disagree -> {
                    var action = disagreeAction
                    if (action == EwPolicySDK.DisagreeAction.OnLineCtrl) {
                        // The default is ShowDialog's number. Unmatched values, and the OnLineCtrl
                        // value, also fall back to ShowDialog.
                        val v = EwConfigSDK.currentSource.getIntValue("ew_policy_disagree_action", EwPolicySDK.DisagreeAction.ShowDialog.no_)
                        action = EwPolicySDK.DisagreeAction.values().firstOrNull { it.no_ == v && it != EwPolicySDK.DisagreeAction.OnLineCtrl }
                            ?: EwPolicySDK.DisagreeAction.ShowDialog
                    }
                    // The exit toast is only used with the checkbox layout
                    val resolved = if (dialog.policyType != 1 && action == EwPolicySDK.DisagreeAction.ShowToast) {
                        EwPolicySDK.DisagreeAction.ShowDialog
                    } else action
                    when (resolved) {
                        EwPolicySDK.DisagreeAction.ShowDialog -> showDisagreeDialog(context)
                        EwPolicySDK.DisagreeAction.ShowToast -> {
                            val now = System.currentTimeMillis()
                            val last = lastExitTipTime
                            val elapsed = now - last
                            // A second tap 400 to 2000 ms after the tip exits. Taps under 400 ms
                            // are ignored without resetting the timer, and after 2000 ms the tip
                            // shows again. For example, with the tip at 0, a tap at 300 is ignored
                            // and a tap at 900 exits.
                            if (elapsed in 400L..2000L) {
                                listener?.onExit()
                            } else {
                                if (last == 0L || elapsed > 2000L) {
                                    lastExitTipTime = now
                                    ToastHelper.showToast(context, R.string.ew_policy_exit_policy_tip)
                                }
                                return
                            }
                        }
                        EwPolicySDK.DisagreeAction.Exit -> listener?.onExit()
                        else -> {}
                    }
                }
            }
            dialog.dismiss()
        }

        fun build(): PrivacyPolicyDialog {
            dialog.buildContent()
            var flags = "non_first_time"
            // flags becomes first_time only when updateFlag invokes this block.
            policyState.updateFlag(8L) {
                flags = "first_time"
                true
            }
            val params = HashMap<String, Any>()
            params["popup_id"] = "privacy"
            params["flags"] = flags
            EwEventSDK.logEvent(context, "popup_window", params)
            return dialog
        }

        fun setListener(listener: PolicyResultListener): Builder {
            this.listener = listener
            return this
        }

        /**
         * Takes effect only if called before build(), because buildContent reads policyType then.
         */
        fun setPolicyType(type: Int): Builder {
            dialog.policyType = type
            return this
        }

        /**
         * Exit calls onExit. Back re-shows this same dialog, which the disagree tap dismisses
         * right after this call.
         */
        fun showDisagreeDialog(context: Context) {
            val builder = ExitConfirmDialog.Builder(context)
            builder.setOnClickListener(object : DialogClickListener {
                override fun onClick(view: View?): Boolean {
                    when (view?.id) {
                        R.id.ew_policy_exit -> listener?.onExit()
                        R.id.ew_policy_back -> dialog.show()
                    }
                    return true
                }
            })
            builder.setPolicyType(dialog.policyType)
            builder.build().show()
        }
    }
}
