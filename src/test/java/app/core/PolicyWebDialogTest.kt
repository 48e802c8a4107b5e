/*
 * Checks that the privacy policy and terms screens open as dialogs whose web view is loaded with a
 * built HTML page, and that the dialog's image button closes it. The helpers walk the dialog's
 * view tree to reach the web view and read back the data last loaded into it through its
 * Robolectric shadow.
 */
package app.core

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import com.ixtafen.policy.EwPolicySDK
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

    /**
     * Depth-first search that also tests the root, returning the first view of the given type or
     * null when none matches.
     */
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
        // The built page names the policy account, so the account name is put into the HTML.
        assertTrue(page(policy).contains(EwPolicySDK.PolicyAccount.GP_IXTAFEN.accountName))
        // The first image button in the tree acts as the close control.
        find(policy.window!!.decorView, ImageButton::class.java)!!.performClick()
        assertFalse(policy.isShowing)

        SdkXIntegration.showTerms(activity)
        assertTrue(page(ShadowDialog.getLatestDialog()).contains("<h2>Terms of Use</h2>"))
    }
}
