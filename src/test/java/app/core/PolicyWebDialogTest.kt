package app.core

import android.app.Dialog
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.R
import com.ixtafen.policy.util.SafeURLSpan
import androidx.startup.InitializationProvider
import com.ixtafen.sdkx.sdkXComponent
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PolicyWebDialogTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun <T : View> find(view: View, type: Class<T>): T? {
        if (type.isInstance(view)) return type.cast(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), type)?.let { return it }
        return null
    }

    private fun page(dialog: Dialog): String =
        shadowOf(find(dialog.window!!.decorView, WebView::class.java)!!).lastLoadDataWithBaseURL.data

    @Test
    fun policyAndTermsOpenTheBuiltPageAndCloseDismisses() {
        SdkXIntegration.showPrivatePolicy(activity)
        val policy = ShadowDialog.getLatestDialog()
        assertTrue(policy.isShowing)
        assertTrue(page(policy).contains("<h2>Privacy Policy</h2>"))
        assertTrue(page(policy).contains(EwPolicySDK.PolicyAccount.GP_IXTAFEN.accountName))
        find(policy.window!!.decorView, ImageButton::class.java)!!.performClick()
        assertFalse(policy.isShowing)

        SdkXIntegration.showTerms(activity)
        assertTrue(page(ShadowDialog.getLatestDialog()).contains("<h2>Terms of Use</h2>"))
    }

    @Test
    fun aLinkInTheConsentDialogOpensThePageInTheApp() {
        // The app's start-up provider starts the SDK, which links then reach.
        if (sdkXComponent == null) {
            Robolectric.setupContentProvider(InitializationProvider::class.java, "learn.to.draw.glow.princess.androidx-startup")
        }
        val consent = EwPolicySDK.newWebBuilder(activity).setPolicyType(2).build().also { it.show() }
        val message = consent.findViewById<TextView>(R.id.ew_policy_private_policy_msg)!!
        val links = (message.text as Spanned).getSpans(0, message.text.length, SafeURLSpan::class.java)
        val terms = links.single { it.url == "ew://${activity.packageName}/terms" }
        terms.onClick(message)
        val web = ShadowDialog.getLatestDialog()
        assertTrue(web !== consent && web.isShowing)
        assertTrue(page(web).contains("<h2>Terms of Use</h2>"))
    }
}
