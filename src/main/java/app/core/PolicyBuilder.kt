/*
 * Fluent builder: the setters store colours, view type and publisher details, and buildHtml
 * combines them with the app's label and string resources into one self-contained HTML page. Every
 * setter returns the builder, so calls chain in any order, and a later call overwrites an earlier
 * one.
 */
package app.core

import android.content.Context
import android.text.TextUtils
import com.ixtafen.policy.EwPolicySDK.PolicyAccount
import com.ixtafen.policy.R

/**
 * Builds the privacy policy (view type 1) or the terms of use (view type 2) as an HTML page
 * naming the account that publishes the app and, when set, its contact email.
 */
class PolicyBuilder(private val context: Context) {
    private var foreColor = 0x3D3D3D
    private var backgroundColor = 0xFFFFFF
    /**
     * Any value other than 1 selects the terms of use.
     */
    private var viewType = 1
    private var accountName: String? = null
    private var briefName: String? = null
    private var email: String? = null

    fun foreColor(color: Int) = apply { foreColor = color }

    fun backgroundColor(color: Int) = apply { backgroundColor = color }

    fun viewType(type: Int) = apply { viewType = type }

    fun policyAccount(account: PolicyAccount) = apply {
        accountName = account.accountName
        briefName = account.briefName
    }

    fun customPolicy(account: String, email: String) = customPolicy(account, email, null)

    fun customPolicy(account: String, email: String, briefAccount: String?) = apply {
        accountName = account
        briefName = briefAccount
        this.email = email
    }

    fun buildHtml(): String {
        val res = context.resources
        val appName = context.applicationInfo.loadLabel(context.packageManager).toString()
        // Without a policyAccount or customPolicy call, the app's own label names the publisher.
        val account = accountName ?: appName
        // Example: account Blue with brief name B gives "Blue (B)"; a null or empty brief name
        // gives just "Blue".
        val publisher = if (briefName.isNullOrEmpty()) account else "$account (${briefName})"
        val title = res.getString(if (viewType == 1) R.string.ew_policy_title_private else R.string.ew_policy_title_terms)
        // Only the arguments are HTML-escaped; the formatted body goes into the page as is, so
        // markup in the string resource stays in effect.
        val body = res.getString(if (viewType == 1) R.string.ew_policy_body_private else R.string.ew_policy_body_terms,
            TextUtils.htmlEncode(appName), TextUtils.htmlEncode(publisher))
        val contact = email?.let {
            "<p>" + res.getString(R.string.ew_policy_contact,
                "<a href=\"mailto:${TextUtils.htmlEncode(it)}\">${TextUtils.htmlEncode(it)}</a>") + "</p>"
        } ?: ""
        return "<html><head><meta charset=\"utf-8\">" +
            "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" +
            "<style>body{color:${cssColor(foreColor)};background:${cssColor(backgroundColor)};" +
            "padding:16px;font-family:sans-serif}</style></head><body>" +
            "<h2>${TextUtils.htmlEncode(title)}</h2><p>$body</p>$contact</body></html>"
    }

    /**
     * Drops the alpha byte and prints six hex digits: 0xFF3D3D3D and 0x3D3D3D both give #3D3D3D.
     */
    private fun cssColor(color: Int) = String.format("#%06X", color and 0xFFFFFF)
}
