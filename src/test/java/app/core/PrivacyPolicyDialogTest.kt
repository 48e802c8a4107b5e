/*
 * Drives the policy dialog from EwPolicySDK's web builder and records each outcome its listener
 * reports as accept or exit. The tests cover the disagree path through the exit confirmation
 * dialog and back, the checkbox layout that blocks accepting until the box is checked, and a
 * remote disagree action that exits at once. Setup saves a fresh policy state and activates an
 * empty disagree action, so only the last test changes it.
 */
package app.core

import android.app.Activity
import android.app.Dialog
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PrivacyPolicyDialogTest {
    private lateinit var activity: Activity
    /**
     * Outcomes in the order the listener got them; empty means the dialog has reported nothing
     * yet.
     */
    private val results = ArrayList<String>()
    private val listener = object : PolicyResultListener {
        override fun onAccept() { results.add("accept") }
        override fun onExit() { results.add("exit") }
    }

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup().get()
        PolicyStateManager.getInstance().save(PersistentLong(activity, "policy_state"))
        FirebaseRemoteConfig.getInstance().publish("ew_policy_disagree_action", "")
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
        EwConfigSDK.currentSource.createImpInstance(activity.application)
    }

    private fun showPolicy(): Dialog =
        EwPolicySDK.newWebBuilder(activity).setPolicyType(2).setListener(listener).build().also { it.show() }

    private fun click(dialog: Dialog, id: Int) {
        // View.performClick returns true only when a click listener ran, so this also asserts that
        // the view is wired up.
        assertTrue(dialog.findViewById<android.view.View>(id)!!.performClick())
    }

    @Test
    fun disagreeShowsTheExitDialogWhoseBackShowsThePolicyAgainAndExitEnds() {
        val dialog = showPolicy()
        click(dialog, R.id.ew_policy_disagree)
        assertFalse(dialog.isShowing)
        val exitDialog = ShadowDialog.getLatestDialog()
        assertTrue(exitDialog is ExitConfirmDialog)
        // Back hides the exit dialog and shows the same policy dialog instance again, with nothing
        // reported.
        click(exitDialog, R.id.ew_policy_back)
        assertTrue(dialog.isShowing)
        assertTrue(results.isEmpty())

        click(dialog, R.id.ew_policy_disagree)
        click(ShadowDialog.getLatestDialog(), R.id.ew_policy_exit)
        assertEquals(listOf("exit"), results)
        // Exiting leaves the policy not allowed.
        assertFalse(EwPolicySDK.isAllowed())
    }

    @Test
    fun checkboxLayoutBlocksAcceptUntilTheBoxIsChecked() {
        val dialog = EwPolicySDK.newWebBuilder(activity).setPolicyType(1).setListener(listener).build().also { it.show() }
        assertEquals(android.view.View.VISIBLE, dialog.findViewById<android.view.View>(R.id.ew_policy_check)!!.visibility)
        // With the box unchecked the click is handled, but the dialog stays open and the listener
        // hears nothing.
        click(dialog, R.id.ew_policy_accept)
        assertTrue(dialog.isShowing)
        assertTrue(results.isEmpty())
        click(dialog, R.id.ew_policy_check)
        click(dialog, R.id.ew_policy_accept)
        assertEquals(listOf("accept"), results)
    }

    @Test
    fun remoteDisagreeActionExitLeavesWithoutTheExitDialog() {
        // Publishing the Exit action's no_ value and activating it makes disagree report exit
        // directly.
        FirebaseRemoteConfig.getInstance().publish("ew_policy_disagree_action", EwPolicySDK.DisagreeAction.Exit.no_.toString())
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
        val dialog = showPolicy()
        click(dialog, R.id.ew_policy_disagree)
        assertEquals(listOf("exit"), results)
        // No exit dialog appeared: the latest dialog is still the policy dialog itself.
        assertTrue(ShadowDialog.getLatestDialog() === dialog)
    }
}
