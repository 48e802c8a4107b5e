/*
 * WebView that turns its XML styled attributes into a PolicyBuilder and loads the HTML it builds.
 * Only the two constructors taking an AttributeSet call applyAttributes, so the Context-only
 * constructor loads nothing.
 */
package com.ixtafen.policy

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import app.core.PolicyBuilder
import com.ixtafen.policy.EwPolicySDK.PolicyAccount

class EwPolicyWebView : WebView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyAttributes(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        applyAttributes(context, attrs, defStyle)
    }

    fun applyAttributes(context: Context, attrs: AttributeSet?, defStyle: Int) {
        if (attrs == null) return

        val a = context.obtainStyledAttributes(attrs, R.styleable.EwPolicyWebView, defStyle, 0)

        val foreColor = a.getColor(R.styleable.EwPolicyWebView_foreColor, 0x3D3D3D)
        val bgColor = a.getColor(R.styleable.EwPolicyWebView_bgColor, 0xFFFFFF)
        val viewType = a.getInt(R.styleable.EwPolicyWebView_viewType, 1)
        val policyAccountCode = a.getInt(R.styleable.EwPolicyWebView_policyAccount, 0)
        // The default 0 matches no entry, since No_ codes start at 1. A missing attribute
        // therefore gives null and the custom fields are tried.
        val policyAccount: PolicyAccount? = PolicyAccount.values().find { policyAccountCode == it.No_ }
        val customPolicyAccount = a.getString(R.styleable.EwPolicyWebView_customPolicyAccount)
        val customPolicyBriefAccount = a.getString(R.styleable.EwPolicyWebView_customPolicyBriefAccount)
        val customEmail = a.getString(R.styleable.EwPolicyWebView_customEmail)

        // Any viewType other than 1 becomes 2: 1 stays 1, while 0 or 5 becomes 2.
        val builder: PolicyBuilder = EwPolicySDK.newBuilder(context)
                .foreColor(foreColor)
                .backgroundColor(bgColor)
                .viewType(if (viewType == 1) 1 else 2)

        // A matched account wins. Custom values apply only when both name and email are non-empty;
        // otherwise no account is set.
        if (policyAccount != null) {
            builder.policyAccount(policyAccount)
        } else if (!customPolicyAccount.isNullOrEmpty() && !customEmail.isNullOrEmpty()) {
            if (!customPolicyBriefAccount.isNullOrEmpty()) {
                builder.customPolicy(customPolicyAccount, customEmail, customPolicyBriefAccount)
            } else {
                builder.customPolicy(customPolicyAccount, customEmail)
            }
        }

        // buildHtml runs when the posted action executes 200 ms later, not now. Recycling the
        // TypedArray first is fine, because every attribute has already been read.
        this.postDelayed({
            loadDataWithBaseURL(null, builder.buildHtml(),
                    "text/html", "UTF-8", null)
        }, 200)
        a.recycle()
    }
}
