/*
 * Shared state and setup for the SdkX layer. loadConfig fills configValues from the bundled
 * properties, and every later getConfig and isValid check reads that map, so it must run first.
 * initSdk and initAdjust start the analytics SDKs; an Adjust attribution that arrives before
 * YFDataAgent reports success is parked in trackerName and sent from onInitSuccess. Network state
 * lives in networkConnected, which registerNetworkListener seeds, updates and pushes to
 * networkCallbacks. Policy dialogs either reroute their links to showPolicyWebDialog or, through
 * isConnectedOrShowPolicy, show the offline policy dialog when there is no network.
 */
package com.ixtafen.ads

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.URLSpan
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.lifecycle.Lifecycle
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.LogLevel
import com.adjust.sdk.imei.AdjustImei
import com.adjust.sdk.oaid.AdjustOaid
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.EwPolicySDK.PolicyAccount
import com.ixtafen.sdkx.EventEndPoint
import com.fineboost.sdk.dataacqu.YFDataAgent
import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack
import com.umeng.analytics.MobclickAgent
import com.umeng.cconfig.RemoteConfigSettings
import com.umeng.cconfig.UMRemoteConfig
import com.umeng.commonsdk.UMConfigure
import app.core.ActivityCallbacks
import app.core.ActivityObserver
import app.core.ActivityTracker
import app.core.PrivacyPolicyDialog
import app.core.SdkXIntegration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor
import kotlin.concurrent.thread

/**
 * Set only by YFDataAgent's onInitSuccess; onAdjustAttribution reads it to choose between sending
 * the tracker name and parking it.
 */
var sdkInitialized = false
/**
 * Written only by the tracker that initSdk registers, so without that registration it stays unset.
 */
lateinit var currentActivity: Activity
/**
 * Property read failures yield an empty string, which matches none of the flags, so test mode
 * stays off.
 */
val testMode = "debug.sdkx.test".getSystemProperty().lowercase() in listOf("1", "true", "on")
/**
 * Parsed the same way as testMode: the property is lower-cased first, so "TRUE" or "On" also
 * enable logging.
 */
val logEnabled = "debug.sdkx.log".getSystemProperty().lowercase() in listOf("1", "true", "on")
/**
 * Read by isConnectedOrShowPolicy and passed to each callback after every change.
 */
var networkConnected = true
/**
 * Iteration runs over a snapshot, so a callback added during a network event doesn't disturb the
 * loop in progress.
 */
val networkCallbacks = CopyOnWriteArrayList<(Boolean) -> Unit>()
/**
 * Must stay below networkCallbacks, because the executor's constructor registers itself in that
 * list during file initialization.
 */
val networkExecutor: Executor = NetworkGatedExecutor()
/**
 * Empty until loadConfig runs; afterwards it holds a trimmed value, possibly "", for each listed
 * key.
 */
val configValues = mutableMapOf<String, String>()
/**
 * An empty name means nothing is parked; onInitSuccess checks isNotEmpty before sending.
 */
var trackerName = ""

/**
 * force logs even with debug.sdkx.log off; runSafely passes no force, so its message line only
 * appears when logging is on.
 */
fun logInfo(msg: String, force: Boolean = false) {
    if (logEnabled || force) Log.i("SdkX", msg)
}

fun logError(msg: String, force: Boolean = false) {
    if (logEnabled || force) Log.e("SdkX", msg)
}

/**
 * Private preferences under the name ".ads"; initSdk keeps its hasSetChannel flag here.
 */
fun Context.getAdsPreferences(): SharedPreferences {
    return getSharedPreferences(".ads", Context.MODE_PRIVATE)
}

/**
 * ConfigReader trims the values, so a value made only of spaces becomes "" and counts as unset.
 */
fun Context.loadConfig() {
    // Every key gets an entry, so getConfig lookups and the non-null assertion below never see an
    // absent key.
    val keys = "sdkX_videoId,sdkX_interstitialId,sdkX_bannerId,sdkX_splashId,sdkX_nativeId,sdkX_appId,sdkX_appKey,sdkX_appSecret,sdkX_adLtvKey,sdkX_mediaId,sdkX_admobId,sdkX_facebookId,sdkX_umengId,sdkX_umengPushSecret,sdkX_adjustId,sdkX_easId,sdkX_splashDesc,sdkX_splashTitle,sdkX_videoBizId,sdkX_interstitialBizId,sdkX_bannerBizId,sdkX_splashBizId,sdkX_amazon_appId,sdkX_amazon_bannerId,sdkX_amazon_bannerId2,sdkX_hotInterstitialId,sdkX_admob_splashId,sdkX_mintegral_appId,sdkX_mintegral_appKey,sdkX_pangle_appId,sdkX_ixtafen_app_id,sdkX_account,sdkX_custom_account,sdkX_custom_email,sdkX_single_activity,sdkX_policy_checkbox".split(",")
    // One reader loads the file once for all keys; if the file is missing, every key becomes "".
    val reader = ConfigReader(this)
    for (key in keys) {
        configValues[key] = reader.read(key)
    }
    val single = configValues["sdkX_single_activity"]!!
    if (single.isInvalid()) {
        // Without an explicit setting, Unity games are treated as single-activity apps
        var isUnity = false
        // A missing UnityPlayer class throws, which runSafely swallows, leaving isUnity false.
        runSafely {
            Class.forName("com.unity3d.player.UnityPlayer")
            isUnity = true
        }
        // Stored as "true" or "false", the text that initSdk later reads with toBoolean.
        configValues["sdkX_single_activity"] = isUnity.toString()
    }
}

/**
 * Called only from initAdjust, once Adjust.onCreate has run.
 */
private fun Application.registerLifecycleCallbacks() {
    registerActivityLifecycleCallbacks(ActivityTracker())
    registerActivityLifecycleCallbacks(ActivityObserver())
}

/**
 * initSdk registers this only when activity tracking is asked for and sdkX_single_activity is not
 * "true".
 */
private fun Application.registerActivityTracker() {
    registerActivityLifecycleCallbacks(object : ActivityCallbacks() {
        // Activities of ad networks and platform SDKs never become the current activity
        private val excludedPrefixes = listOf(
            "com.bytedance", "com.mbridge", "com.anythink", "cn.com.chinatelecom", "cn.m4399",
            "com.kwad", "com.qq", "com.ss.android", "com.tencent", "com.huawei", "com.baidu",
            "com.google", "com.android", "com.applovin", "com.chartboost", "com.inmobi", "com.facebook",
            "com.vungle", "com.smaato", "com.adcolony", "com.ironsource", "com.fyber", "com.unity3d"
        )

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            checkActivity(activity)
        }

        override fun onActivityResumed(activity: Activity) {
            checkActivity(activity)
        }

        override fun onActivityStarted(activity: Activity) {
            checkActivity(activity)
        }

        // currentActivity is lateinit, so reading it before any non-excluded activity is created,
        // started or resumed throws.
        private fun checkActivity(activity: Activity) {
            val name = activity.javaClass.name
            // Matching is by prefix of the full class name, so subpackages of any listed package
            // are excluded too.
            if (excludedPrefixes.none { name.startsWith(it) }) {
                currentActivity = activity
            }
        }
    })
}

/**
 * Uses a network callback from API 21 and the connectivity broadcast before that. Both paths write
 * networkConnected and then notify every callback with the new state.
 */
fun Context.registerNetworkListener() {
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // Seeds the flag before any callback fires, replacing the optimistic default of true.
    networkConnected = connectivityManager.activeNetworkInfo?.isConnected == true
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        connectivityManager.registerNetworkCallback(
            NetworkRequest.Builder().build(),
            object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    super.onAvailable(network)
                    // Any available network means online, so no re-read is needed here.
                    networkConnected = true
                    networkCallbacks.forEach { it.invoke(true) }
                }

                override fun onLost(network: Network) {
                    super.onLost(network)
                    // Losing one network doesn't mean offline while another is still active, so
                    // the state is re-read rather than set to false.
                    networkConnected = connectivityManager.activeNetworkInfo?.isConnected == true
                    networkCallbacks.forEach { it(networkConnected) }
                }
            }
        )
    } else {
        registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                if (intent?.action == null) return
                val action = intent.action
                // The broadcast carries no state of its own, so connectivity is re-read from the
                // manager.
                if (action == "android.net.conn.CONNECTIVITY_CHANGE") {
                    networkConnected = connectivityManager.activeNetworkInfo?.isConnected == true
                    networkCallbacks.forEach { it.invoke(networkConnected) }
                }
            }
        }, IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"))
    }
}

/**
 * Start, end and flags are read before removal, so the replacement span covers exactly the same
 * range.
 */
private fun replaceUrlSpan(spannable: SpannableStringBuilder, span: URLSpan) {
    val start = spannable.getSpanStart(span)
    val end = spannable.getSpanEnd(span)
    val flags = spannable.getSpanFlags(span)
    spannable.setSpan(object : URLSpan(span.url) {
        override fun onClick(widget: View) {
            // URLs ending in "private" open policy type 1, all others type 2.
            widget.context.showPolicyDialogAsync(span.url.endsWith("private"))
        }
    }, start, end, flags)
    // The original is removed last, leaving only the rerouted span on that range.
    spannable.removeSpan(span)
}

/**
 * Catches every Throwable, errors included. The stack trace is printed, the message is logged when
 * logging is on, and then fallback runs; exceptions from fallback itself are not caught.
 */
fun runSafely(fallback: () -> Unit = {}, action: () -> Unit) {
    try {
        action()
    } catch (e: Throwable) {
        e.printStackTrace()
        logInfo(e.message.toString())
        fallback()
    }
}

/**
 * The dialog is shown whether or not the links were rewritten.
 */
fun showPolicyDialog(builder: PrivacyPolicyDialog.Builder) {
    var rerouteLinks = false
    // Links are rerouted only when an account is configured, or when both a custom account and a
    // custom email are configured.
    if ("sdkX_account".getConfig().isValid() || ("sdkX_custom_account".getConfig().isValid() && "sdkX_custom_email".getConfig().isValid())) {
        rerouteLinks = true
    }
    val dlg = builder.build()
    if (rerouteLinks) {
        // If the view lookup or rewrite throws, the original links stay and the dialog is still
        // shown.
        runSafely(action = {
            val window = dlg.window!!
            val messageView = window.findViewById<TextView>(R.id.ew_policy_private_policy_msg)!!
            val spannable = SpannableStringBuilder(messageView.text)
            val spans = spannable.getSpans(0, spannable.length, URLSpan::class.java)
            for (span in spans) {
                // The spans were collected beforehand, so replacing them doesn't disturb the loop.
                replaceUrlSpan(spannable, span)
            }
            messageView.text = spannable
        })
    }
    dlg.show()
}

/**
 * Always posts to the main thread, even when already on it, so the web dialog's views are built
 * there; link clicks take this path.
 */
fun Context.showPolicyDialogAsync(privacyPolicy: Boolean) {
    ContextCompat.getMainExecutor(this).execute {
        showPolicyWebDialog(privacyPolicy)
    }
}

/**
 * privacyPolicy chooses policy type 1 when true and type 2 when false.
 */
fun Context.showPolicyWebDialog(privacyPolicy: Boolean) {
    // Creates views, so it must run on the main thread, as showPolicyDialogAsync arranges.
    val rootView = FrameLayout(this)
    val dialog = AlertDialog.Builder(this, R.style.SdkX_FullScreenDialog)
        .setView(rootView)
        .create()
    val webView = WebView(this)
    val builder = EwPolicySDK.newBuilder(this).viewType(if (privacyPolicy) 1 else 2)
    // The Google Play and huawei channels use the GP account family, and every other channel uses
    // the mainland one.
    val isInGpChannel = SdkXIntegration.getChannel() in listOf("Google Play", "huawei")
    // A configured sdkX_account wins over the custom pair; the custom account and email are used
    // only when both are valid.
    if ("sdkX_account".getConfig().isValid()) {
        // Enum valueOf throws IllegalArgumentException when the configured text is not a
        // PolicyAccount constant name.
        builder.policyAccount(PolicyAccount.valueOf("sdkX_account".getConfig()))
    } else {
        val account = "sdkX_custom_account".getConfig()
        // If either part of the custom pair is unset, the channel's default account is used with
        // no custom policy.
        if (!account.isValid() || !"sdkX_custom_email".getConfig().isValid()) {
            builder.policyAccount(
                if (isInGpChannel) PolicyAccount.GP_IXTAFEN
                else PolicyAccount.MAINLAND_CHINA
            )
            logInfo("policy account not set, default value used")
        } else {
            builder.policyAccount(
                if (isInGpChannel) PolicyAccount.GP_IXTAFEN
                else PolicyAccount.MAINLAND_CHINA
            )
            if (isInGpChannel) {
                builder.customPolicy(account, "sdkX_custom_email".getConfig())
            } else {
                // Outside the GP channels, customPolicy is given a third argument, the custom
                // account again.
                builder.customPolicy(account, "sdkX_custom_email".getConfig(), account)
            }
        }
    }
    // The page is built locally, so no base URL is needed.
    webView.loadDataWithBaseURL(null, builder.buildHtml(), "text/html; charset=utf-8", "utf-8", null)
    rootView.addView(webView, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
    val closeButton = ImageButton(this).apply {
        setBackgroundResource(R.drawable.sdkx_close)
        setOnClickListener { dialog.dismiss() }
    }
    val closeButtonParams = FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
        gravity = Gravity.TOP or Gravity.RIGHT
        // 16dp in pixels, e.g. 16 × 2.75 density = 44px.
        val margin = (16 * resources.displayMetrics.density).toInt()
        rightMargin = margin
        topMargin = margin
    }
    // Added after the web view so the close button draws on top of it.
    rootView.addView(closeButton, closeButtonParams)
    dialog.show()
}

fun trackUserProperty(key: String, value: Any) {
    // Set-once keeps the value from the first call, while every other key is overwritten.
    if (key == "first_channel") {
        YFDataAgent.trackUserSetOnce(mapOf(key to value))
    } else {
        YFDataAgent.trackUserSet(mapOf(key to value))
    }
}

/**
 * A callback isn't called with the current state when added; it first hears of the next change, on
 * the thread that reports it.
 */
fun addNetworkCallback(callback: (Boolean) -> Unit) {
    networkCallbacks += callback
}

/**
 * Returns immediately without waiting, and when offline it only queues the policy dialog on the UI
 * thread.
 */
fun isConnectedOrShowPolicy(activity: Activity): Boolean {
    // The flag is read once so that the dialog decision and the returned value agree.
    val connected = networkConnected
    if (!connected) {
        // Posting to the UI thread lets this be called off the main thread; the dialog appears
        // after the function returns.
        activity.runOnUiThread { activity.showOfflinePolicyDialog() }
    }
    return connected
}

fun Activity.showOfflinePolicyDialog() {
    // Uses the policy SDK's own dialog builder, not the web dialog.
    EwPolicySDK.newDialogBuilder(this).show()
}

/**
 * Reports a resume to both Adjust and Umeng; initAdjust calls it for an activity that is already
 * resumed.
 */
fun resumeAnalytics(context: Context) {
    Adjust.onResume()
    MobclickAgent.onResume(context)
}

fun String.getConfig(): String {
    // An unknown key gives "", which isValid treats as unset.
    return configValues[this] ?: ""
}

/**
 * SystemProperties is a hidden platform class, so get is looked up and invoked by reflection, with
 * a null receiver for the static method; any failure gives "".
 */
fun String.getSystemProperty(): String {
    return try {
        val clazz = Class.forName("android.os.SystemProperties")
        val getMethod = clazz.getMethod("get", String::class.java)
        getMethod.invoke(null, this).toString()
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}

/**
 * Test mode selects the sandbox environment and verbose logging; otherwise production is used with
 * the default log level. An unset sdkX_adjustId reaches Adjust as "".
 */
fun initAdjust(activity: AppCompatActivity) {
    val environment = if (testMode) AdjustConfig.ENVIRONMENT_SANDBOX else AdjustConfig.ENVIRONMENT_PRODUCTION
    val config = AdjustConfig(activity, "sdkX_adjustId".getConfig(), environment)
    if (testMode) {
        config.setLogLevel(LogLevel.VERBOSE)
    }
    // Every attribution change, not just the first, goes through onAdjustAttribution.
    config.setOnAttributionChangedListener {
        onAdjustAttribution(it)
    }
    Adjust.onCreate(config)
    // Adjust.onCreate runs before the lifecycle callbacks are registered.
    activity.application.registerLifecycleCallbacks()
    // An activity that is already resumed never reports onResume to the new callbacks, so resume
    // is called by hand.
    if (activity.lifecycle.currentState == Lifecycle.State.RESUMED) {
        resumeAnalytics(activity)
    }
}

fun onAdjustAttribution(attribution: AdjustAttribution) {
    // Before YFDataAgent is ready, only the latest tracker name is kept, and onInitSuccess sends
    // it later.
    if (sdkInitialized) {
        SdkXIntegration.setUserProperty(EventEndPoint.YF, "adjust_tracker_name", attribution.trackerName)
    } else {
        trackerName = attribution.trackerName
    }
}

/**
 * needReadId gates IMEI and OAID reading and remote-config auto update. Umeng pre-init always runs
 * before YFDataAgent starts, and the activity tracker is registered last.
 */
fun initSdk(application: Application, needReadId: Boolean, needTrackActivity: Boolean) {
    if (needReadId) {
        AdjustImei.readImei()
        AdjustOaid.readOaid()
        UMRemoteConfig.getInstance().setConfigSettings(
            RemoteConfigSettings.Builder().setAutoUpdateModeEnabled(true).build(),
        )
    }
    // Pre-init takes the same Umeng key and channel that initUmeng later passes to init.
    UMConfigure.preInit(application, "sdkX_umengId".getConfig(), SdkXIntegration.getChannel())
    // Without APP_STORE metadata the application is wrapped before YFDataAgent sees it.
    val app = if (application.isMissingAppStore()) MetaInjectApplication(application) else application
    if (testMode) {
        YFDataAgent.setLogSwitch(true)
    }
    YFDataAgent.init(app, object : AcquInitCallBack {
        override fun onInitSuccess() {
            logInfo("YFDataAgent onInitSuccess")
            // Set before the parked name is sent, so any attribution arriving from now on goes out
            // directly.
            sdkInitialized = true
            if (trackerName.isNotEmpty()) {
                SdkXIntegration.setUserProperty(EventEndPoint.YF, "adjust_tracker_name", trackerName)
            }
            // The flag is written before the property is sent, so first_channel goes out once per
            // install; latest_channel goes out on every start.
            val channel = SdkXIntegration.getChannel()
            if (!app.getAdsPreferences().getBoolean("hasSetChannel", false)) {
                app.getAdsPreferences().edit {
                    putBoolean("hasSetChannel", true)
                }
                SdkXIntegration.setUserProperty(EventEndPoint.YF, "first_channel", channel)
            }
            SdkXIntegration.setUserProperty(EventEndPoint.YF, "latest_channel", channel)
        }

        // Failure is only logged; sdkInitialized stays false, so tracker names keep being parked.
        override fun onInitFailed(errorMsg: String) {
            logError("YFDataAgent onInitFailed $errorMsg")
        }
    })
    // toBoolean is true only for "true" in any letter case, so any other text enables activity
    // tracking.
    if (needTrackActivity && !"sdkX_single_activity".getConfig().toBoolean()) {
        // Activities created, started or resumed before this call are never reported to the
        // tracker.
        application.registerActivityTracker()
    }
}

fun Context.initUmeng() {
    // Consent is submitted before init, and both run off the calling thread.
    thread {
        UMConfigure.submitPolicyGrantResult(this, true)
        // An unset or "dummy" push secret is passed as null.
        UMConfigure.init(this, "sdkX_umengId".getConfig(), SdkXIntegration.getChannel(), UMConfigure.DEVICE_TYPE_PHONE, "sdkX_umengPushSecret".getConfig().takeIf { it.isValid() })
    }
}

private fun Context.isMissingAppStore(): Boolean {
    // Metadata is requested explicitly; without GET_META_DATA, metaData would be null.
    val applicationInfo: ApplicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
    // Null metadata, as well as a missing key, both count as missing.
    return applicationInfo.metaData?.getString("APP_STORE") == null
}

/**
 * Takes only non-null strings; isValid also accepts null.
 */
fun String.isInvalid(): Boolean {
    return !isValid()
}

// "dummy" marks a placeholder config value
fun String?.isValid(): Boolean {
    // null, empty and "dummy" all count as unset.
    return !isNullOrEmpty() && this != "dummy"
}
