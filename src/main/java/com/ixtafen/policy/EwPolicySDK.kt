/*
 * Static entry point for the policy feature. It offers a permission check, builder factories and
 * enums whose numeric codes other code matches, such as EwPolicyWebView finding a PolicyAccount by
 * No_. Its mutable fields are process-wide state shared by every caller.
 */
package com.ixtafen.policy

import android.content.Context
import app.core.AuthDialog
import app.core.Checker
import app.core.ListenerRegistry
import app.core.PolicyBuilder
import app.core.PolicyRepository
import app.core.PrivacyPolicyDialog

object EwPolicySDK {

    val supportedVersions = arrayOf(6, 7, 1)
    var authVersion = 2
    var listeners = ListenerRegistry<Any>()

    @JvmStatic
    fun isAllowed(): Boolean {
        // Delegates entirely to Checker with the repository value and a fixed 1L. Nothing is
        // cached, so each call calls PolicyRepository.get() again.
        return Checker.check(PolicyRepository.get(), 1L)
    }


    enum class AuthMode(val _value: Int) {

        RealAuth(4),
        DatabaseCompareAuth(3),
        ServiceAutoPassAuth(2),
        LocalIDCardNoAuth(1),
        SkippedAuth(0),
        UnAuth(-1);
    }


    enum class DisagreeAction(val no_: Int) {
        Exit(1), ShowDialog(2), ShowToast(3),
        OnLineCtrl(4);
    }


    enum class DisagreeState(val no_: Int) {
        /**
         * Declaration order differs from no_ (OnBottom is first but has 2), so match entries by
         * no_, not by ordinal.
         */
        OnBottom(2), OnLeft(3), Invisible(1),
        OnLineCtrl(4);
    }

    enum class PolicyAccount(val accountName: String, val briefName: String?, val No_: Int) {
        MAINLAND_CHINA("示例软件工作室", "示例", 1),
        GP_FOCUS_APPS("Lumen Soft", 2),
        GP_IXTAFEN("Example Dev", 3),
        GP_CREATIVE_APPS("Maple Labs", 4),
        GP_PUZZLE_GAME_FOR_FREE("Tile Works", 5),
        GP_HAPPY_COLORING("Brightpath Studio", 6),
        GP_COLOR_FIT("Orbit Play", 7),
        GP_DRAW_APP("Pine Studio", 8),
        GP_HAPPY_DRAW("Cedar Interactive", 9),
        GP_COLOR_JOY("River Tech", 10),
        GP_HUNDONG_SOULBOX("Stone Garden", 11),
        ;

        constructor(accountName: String, No_: Int) : this(accountName, null, No_)
    }

    @JvmStatic
    fun newBuilder(context: Context) = PolicyBuilder(context)

    @JvmStatic
    fun newWebBuilder(context: Context) = PrivacyPolicyDialog.Builder(context)

    @JvmStatic
    fun newDialogBuilder(context: Context) = AuthDialog.Builder(context)
}
