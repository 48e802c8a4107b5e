/*
 * Sets up the app's third-party SDKs (AppLovin, Firebase, Adjust, Umeng, the ad card, purchase
 * tracking) and implements the SdkXComponent contract. init runs at application start, and
 * launchFlow then runs the requested launch actions in order. The policy step decides when Adjust,
 * Umeng and the ad manager start. Shared flags link the two paths: appLovinReady and
 * pendingInitAction hand ad setup to AppLovin's init callback if it finishes later, policyChecked
 * tells the end of the flow whether initUi already ran, and a non-null firebaseAnalytics gates
 * remote config and Firebase events.
 */
package app.core

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import androidx.core.os.bundleOf
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkSettings
import com.ixtafen.ad.card.IxtafenAdCard
import com.ixtafen.ads.*
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.sdkx.EventEndPoint
import com.ixtafen.sdkx.LaunchAction
import com.ixtafen.sdkx.Purchase
import com.ixtafen.sdkx.SdkXComponent
import com.fineboost.sdk.dataacqu.YFDataAgent
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

object SdkXIntegration : SdkXComponent {

    private lateinit var app: Application
    /**
     * Ad setup requested by launchFlow before AppLovin is ready; the AppLovin init callback runs
     * it once and clears it.
     */
    private var pendingInitAction: (() -> Unit)? = null
    private var appLovinReady = false
    private var firebaseAnalytics: FirebaseAnalytics? = null
    /**
     * Set by showPolicy and never reset here, so later launchFlow calls also skip the final
     * initUi.
     */
    private var policyChecked = false
    /**
     * Reported to launchFlow's callback on success; replaced by the last action of any non-empty
     * list.
     */
    private var currentAction = LaunchAction.CHECK_GAME_TIME

    fun init(application: Application) {
        this.app = application
        application.loadConfig()
        // Remote config values now come through its local cache and the current source's provider.
        EwConfigSDK.currentSource.createImpInstance(application)
        application.registerNetworkListener()
        val settings = AppLovinSdkSettings(application).apply {
            setExceptionHandlerEnabled(false)
            if (!testMode) isCreativeDebuggerEnabled = false
        }
        AppLovinSdk.getInstance(settings, application).mediationProvider = "max"
        AppLovinSdk.initializeSdk(application) {
            appLovinReady = true
            pendingInitAction?.invoke()
            pendingInitAction = null
            logInfo("AppLovinSdk inited")
        }
        initSdk(application, false, true)
        application.registerActivityLifecycleCallbacks(ActivityObserver())
        initDeferred(application)
        // Until this task assigns the instance, getOnlineParam returns "" and Firebase events and
        // properties are dropped.
        networkExecutor.execute {
            firebaseAnalytics = FirebaseAnalytics.getInstance(application)
        }
    }

    private fun initDeferred(context: Context) {
        networkExecutor.execute {
            if (testMode) IxtafenAdCard.setDebug(true)
            IxtafenAdCard.init(context)
            IxtafenAdCard.initYFDataAgent()
        }
        networkExecutor.execute {
            PurchaseTracker.getInstance().init(context)
        }
    }

    override fun getChannel(): String = "Google Play"

    // region Policy & Privacy

    private fun showPolicy(activity: AppCompatActivity, callback: (Boolean) -> Unit) {
        policyChecked = true
        // If the policy is already accepted, through the SDK or the stored "isAcceptPolicy" flag,
        // initUi(init = true) does both the remote config fetch and SDK setup before the step
        // passes.
        if (EwPolicySDK.isAllowed() || activity.getAdsPreferences().getBoolean("isAcceptPolicy", false)) {
            initUi(activity, true, true)
            callback(true)
        } else {
            // Otherwise the splash ad is turned off and initUi(activity, true) only fetches remote
            // config. On accept, the flag is stored and initUi(activity, false) runs only the SDK
            // block. On exit, Umeng is told consent was refused and the flow stops.
            SplashLifecycleObserver.setShouldShowSplashAd(false)
            initUi(activity, true)
            showPolicyDialog(EwPolicySDK.newWebBuilder(activity).setPolicyType(2).setListener(object : PolicyResultListener {
                override fun onAccept() {
                    activity.getAdsPreferences().edit { putBoolean("isAcceptPolicy", true) }
                    initUi(activity, false)
                    callback(true)
                }

                override fun onExit() {
                    UMConfigure.submitPolicyGrantResult(activity, false)
                    callback(false)
                }
            }))
        }
    }

    /**
     * Always passes, so these launch steps just move the flow on.
     */
    private fun skipAction(activity: AppCompatActivity, callback: (Boolean) -> Unit) {
        callback(true)
    }

    // endregion

    // region UI Init

    private fun initUi(activity: AppCompatActivity, isStart: Boolean, init: Boolean = false) {
        // Flag cases: (isStart = true, init = false) fetches only, (false, false) sets up the SDKs
        // only, and (true, true) does both. The fetch also needs firebaseAnalytics to be assigned.
        if (firebaseAnalytics != null && (init || isStart)) {
            FirebaseRemoteConfig.getInstance().setConfigSettingsAsync(
                FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(3600)
                    .build()
            )
            FirebaseRemoteConfig.getInstance().fetchAndActivate()
        }
        if (init || !isStart) {
            initAdjust(activity)
            activity.initUmeng()
            // If AppLovin is not ready yet, launchFlow's pending action covers this later.
            if (appLovinReady) AdsManager.initialize(activity)
        }
    }

    // endregion

    // region SdkXComponent

    override fun checkNetworkAvailable(activity: Activity): Boolean = isConnectedOrShowPolicy(activity)

    override fun showFeedback() {
        // Does nothing unless the current activity is an AppCompatActivity.
        val activity = currentActivity as? AppCompatActivity ?: return
        val version = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
        activity.runOnUiThread {
            FeedbackHelper.showFeedback(activity, version, "sdkX_ixtafen_app_id".getConfig())
        }
    }

    override fun showTerms(activity: Activity) {
        activity.showPolicyWebDialog(false)
    }

    override fun showPrivatePolicy(activity: Activity) {
        activity.showPolicyWebDialog(true)
    }

    override fun launchFlow(activity: AppCompatActivity, actionList: List<LaunchAction>?, callback: (LaunchAction, Boolean) -> Unit) {
        currentActivity = activity
        // A null list means only SHOW_POLICY. An empty list goes straight to the final step and
        // reports whatever currentAction already holds.
        val actions = actionList ?: listOf(LaunchAction.SHOW_POLICY)
        val nextMap = mapOf(
            LaunchAction.CHECK_PERMISSIONS to ::skipAction,
            LaunchAction.SHOW_POLICY to ::showPolicy,
            LaunchAction.LOGIN to ::skipAction,
            LaunchAction.CHECK_REAL_NAME to ::skipAction,
            LaunchAction.CHECK_GAME_TIME to ::skipAction
        )
        if (actions.isNotEmpty()) {
            currentAction = actions.last()
        }
        // Any action missing from nextMap throws a NullPointerException here.
        val pairs: List<Pair<(AppCompatActivity, (Boolean) -> Unit) -> Unit, LaunchAction>> =
            actions.map { action -> nextMap[action]!! to action }
        // Each step receives a continuation. A pass recurses to the next index, and a failure
        // reports the failing action with false and stops. Example: for [SHOW_POLICY, LOGIN],
        // accepting the dialog runs skipAction at index 1, then index 2 reaches the final branch.
        fun performNext(index: Int = 0) {
            if (index < pairs.size) {
                pairs[index].first(activity) { isPass ->
                    if (isPass) {
                        performNext(index + 1)
                    } else {
                        callback(pairs[index].second, false)
                    }
                }
            } else {
                // When the policy step ran, initUi already happened, so only the ad manager is
                // started here.
                if (policyChecked) {
                    if (appLovinReady) AdsManager.initialize(activity)
                } else {
                    initUi(activity, true, true)
                }
                // Defers ad setup to the AppLovin callback when that SDK has not finished
                // initializing.
                if (!appLovinReady) {
                    pendingInitAction = {
                        AdsManager.initialize(activity)
                    }
                }
                callback(currentAction, true)
            }
        }
        performNext()
    }

    override fun getOnlineParam(key: String): String =
        if (firebaseAnalytics == null) "" else FirebaseRemoteConfig.getInstance().getString(key)

    override fun showAdCard(eventParams: Map<String, Any?>) {
        // Copies every param into the ad card's global variables on the UI thread before showing
        // it.
        currentActivity.runOnUiThread {
            eventParams.forEach { (key, value) ->
                IxtafenAdCard.setGlobalVariable(key, value)
            }
            IxtafenAdCard.show(currentActivity)
        }
    }

    override fun setUserProperty(endPoint: EventEndPoint, key: String, value: Any) {
        when (endPoint) {
            // YF properties wait for sdkInitialized; other endpoints are ignored.
            EventEndPoint.YF -> if (sdkInitialized) trackUserProperty(key, value)
            EventEndPoint.FIREBASE -> firebaseAnalytics?.setUserProperty(key, value.toString())
            else -> return
        }
    }

    override fun trackEvent(endPoint: EventEndPoint, key: String, params: Map<String, Any?>?) {
        when (endPoint) {
            EventEndPoint.YF -> if (sdkInitialized) YFDataAgent.trackEvents(key, params)
            // Null params become an empty Bundle. bundleOf throws for value types a Bundle cannot
            // hold.
            EventEndPoint.FIREBASE -> firebaseAnalytics?.logEvent(
                key,
                if (params == null) Bundle() else bundleOf(*params.toList().toTypedArray())
            )
            // Uses the parameterless Umeng call when params are null or empty.
            EventEndPoint.UMENG -> if (params.isNullOrEmpty()) MobclickAgent.onEvent(app, key) else MobclickAgent.onEventObject(app, key, params)
            // Params are ignored, and the key is used as the Adjust event token.
            EventEndPoint.ADJUST -> Adjust.trackEvent(AdjustEvent(key))
            else -> return
        }
    }

    override fun verifyPurchase(purchase: Purchase) {
        // The purchase type is passed as its lowercased string, and the last argument is always
        // null.
        PurchaseTracker.getInstance().trackPurchase(purchase.type.toString().lowercase(), purchase.skuId, purchase.price,
            purchase.priceMicros, purchase.currencyCode, purchase.orderId, purchase.purchaseToken, purchase.purchaseTime, null)
    }

    override fun hasAdCard(): Boolean = IxtafenAdCard.hasAd(currentActivity)

    // endregion

}
