/*
 * Checks the consent step of the launch flow under Robolectric. Accepting on the first
 * MainActivity start lets the activity go on, and the next start shows no policy dialog.
 * Disagreeing and then exiting ends the flow with one failed SHOW_POLICY result. Each test starts
 * from a freshly saved policy state and an empty remote disagree action, so disagree takes its
 * default path through the exit dialog.
 */
package app.core

import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.policy.R
import com.ixtafen.sdkx.LaunchAction
import com.teldarix.learn_to_draw.activity.MainActivity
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
class LaunchFlowConsentTest {
    /**
     * Every (action, pass) pair the launch flow hands to its callback, in the order received; the
     * disagree test expects exactly one.
     */
    private val results = ArrayList<Pair<LaunchAction, Boolean>>()

    @Before
    fun setUp() {
        val activity = activity()
        // Saves a new persistent store under policy_state before each test, so the first
        // MainActivity start still has to ask.
        PolicyStateManager.getInstance().save(PersistentLong(activity, "policy_state"))
        // An empty disagree action, made active by the next call, keeps the default handling in
        // which disagree opens the exit dialog.
        FirebaseRemoteConfig.getInstance().publish("ew_policy_disagree_action", "")
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
        EwConfigSDK.currentSource.createImpInstance(activity.application)
    }

    private fun activity() = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun launch(activity: AppCompatActivity) =
        SdkXIntegration.launchFlow(activity, null) { action, pass -> results.add(action to pass) }

    @Test
    fun mainActivityAsksOnItsFirstStartAcceptGoesOnAndTheNextStartAsksNothing() {
        val first = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is PrivacyPolicyDialog && dialog.isShowing)
        dialog.findViewById<android.view.View>(R.id.ew_policy_accept)!!.performClick()
        assertFalse(dialog.isShowing)
        assertFalse(first.isFinishing)

        // Forgets the dialogs recorded so far, so the check below sees only what the second start
        // showed.
        ShadowDialog.reset()
        val second = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Neither dialog is showing and the second activity is not finishing, so the accepted
        // state carried over.
        assertTrue(ShadowDialog.getShownDialogs().none { it is PrivacyPolicyDialog })
        assertFalse(second.isFinishing)
    }

    @Test
    fun disagreeThenExitEndsTheFlowWithFalse() {
        launch(activity())
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.ew_policy_disagree)!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.ew_policy_exit)!!.performClick()
        assertEquals(listOf(LaunchAction.SHOW_POLICY to false), results)
    }
}
