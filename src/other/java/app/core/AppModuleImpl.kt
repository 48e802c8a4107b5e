/*
 * Builds the application's whole dependency graph out of constructor default values, and makes the
 * pieces for each presentation and ad session. Kotlin evaluates default arguments left to right,
 * and a default may only refer to parameters declared before it. So the order of parameters is the
 * wiring order. Most components share the same scope, jsEngine, threadAssert and
 * networkController. The error controller is registered with the JS engine and with threadAssert
 * as soon as it is built. The create methods make a new object on each call and add this module's
 * scope.
 */
package app.core

import android.content.Context
import android.os.PowerManager
import com.hyprmx.android.sdk.assert_.DefaultThreadAssert
import com.hyprmx.android.sdk.assert_.ThreadAssert
import com.hyprmx.android.sdk.consent.ConsentStatus
import com.hyprmx.android.sdk.powersavemode.a_2
import com.hyprmx.android.sdk.utility.w

/**
 * A caller can replace any default by passing an argument. The components built later then receive
 * that object instead of the default one.
 */
internal class AppModuleImpl(
    override val applicationContext: Context,
    override val distributorId: String,
    override val userId: String,
    override val scope: SdkScope = scopeWith(defaultScope(), ScopeName("HyprMXController")),
    override val threadAssert: ThreadAssert = DefaultThreadAssert(),
    override val networkController: NetworkController = com.hyprmx.android.sdk.network.d(applicationContext),
    val connectionInfo: ConnectionInfo = createConnectionInfo(applicationContext),
    override val platformData: PlatformData =
        PlatformData(applicationContext, distributorId, userId, connectionInfo = connectionInfo),
    override val jsEngine: JsEngine = createJsEngine(),
    override val errorCaptureController: ErrorCaptureController = ClientErrorController(
        platformData = platformData,
        jsEngine = jsEngine,
        networkController = networkController,
        threadAssert = threadAssert,
        scope = scope
    ).also {
        // The JS engine and the thread assert both report to the same error controller
        (jsEngine as com.hyprmx.android.sdk.core.js.c).c(it)
        /**
         * These registrations run only inside the default value. If a caller passes its own
         * errorCaptureController, neither registration happens. When this default is used,
         * jsEngine must be an instance of the cast class, or the cast throws. The also block
         * returns the new controller, so the property still holds it.
         */
        threadAssert.setClientErrorController(it)
    },
    override val powerSaveModeListener: a_2 = createPowerSaveModeListener(
        applicationContext,
        applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager,
        scope
    ),
    override val cacheController: CacheController = com.hyprmx.android.sdk.preload.d(
        errorCaptureController,
        applicationContext,
        networkController,
        scope = scope,
        threadAssert = threadAssert
    ),
    override val preloadedVastData: com.hyprmx.android.sdk.model.i = PreloadedVastDataStore(cacheController),
    override val initializationController: InitializationController =
        com.hyprmx.android.sdk.initialization.a_2(
            jsEngine,
            platformData,
            errorCaptureController,
            applicationContext,
            scope,
            threadAssert
        ),
    override val mraidController: MraidController = MraidController(
        applicationContext,
        errorCaptureController = errorCaptureController,
        scope = scope
    ),
    override val preferenceController: PreferenceController =
        com.hyprmx.android.sdk.preferences.b(applicationContext, jsEngine, scope, threadAssert),
    override val consentStatus: ConsentStatus = ConsentStatus.CONSENT_STATUS_UNKNOWN,
    override val consentController: ConsentController =
        com.hyprmx.android.sdk.consent.a_2(jsEngine, consentStatus, scope),
    override val storageHelper: StorageHelper = com.hyprmx.android.sdk.core.q(applicationContext),
    localStorageController: com.hyprmx.android.sdk.preferences.a_2 =
        com.hyprmx.android.sdk.preferences.a_2(applicationContext, jsEngine),
    preloadedMraidData: PreloadedMraidData = PreloadedMraidData(mraidController),
    override val eventController: EventController = createEventController(
        jsEngine,
        distributorId,
        userId,
        platformData,
        errorCaptureController,
        networkController,
        threadAssert
    ),
    override val placementController: PlacementController = com.hyprmx.android.sdk.placement.b(
        jsEngine,
        com.hyprmx.android.sdk.model.k(platformData, preloadedVastData, preloadedMraidData)
    ),
    val parameterController: ParameterController = com.hyprmx.android.sdk.analytics.n(
        applicationContext,
        jsEngine,
        platformData,
        preloadedVastData,
        preloadedMraidData,
        preloadedVastData,
        powerSaveModeListener,
        connectionInfo,
        scope
    ),
    override val imageCacheManager: ImageCacheManager = w(applicationContext, networkController),
    override val preloadController: com.hyprmx.android.sdk.preload.v = com.hyprmx.android.sdk.preload.v(
        jsEngine,
        errorCaptureController,
        cacheController,
        mraidController,
        imageCacheManager,
        applicationContext,
        scope = scope
    ),
    override val updateController: UpdateController =
        com.hyprmx.android.sdk.initialization.f(networkController, storageHelper, errorCaptureController),
    var presentationState1: PresentationState?,
    override val storePictureManager: com.hyprmx.android.sdk.utility.k0 = com.hyprmx.android.sdk.utility.l0(),
    override val consoleLog: ConsoleLog = JsConsoleLog(jsEngine),
    val timerController: TimerController = com.hyprmx.android.sdk.utility.s(jsEngine, scope),
    val jsNetworkController: JsNetworkController =
        com.hyprmx.android.sdk.network.e_2(networkController, jsEngine, scope),
    override val biddingController: BiddingController = createBiddingController(jsEngine),
    override val requestParameterManager: RequestParameterManager = createRequestParameterManager(jsEngine),
    override val eventBus: SdkEventBus = com.hyprmx.android.sdk.bus.i(jsEngine, scope),
    override val presenterFactory: PresenterFactory = DefaultPresenterFactory(eventBus, jsEngine, scope)
) : ApplicationModule {

    // This property stores nothing itself; every read and write goes to the constructor var
    // presentationState1. That var has no default, so each caller must pass it, and null is
    // allowed.
    override var presentationState: PresentationState?
        get() = presentationState1
        set(value) { presentationState1 = value}

    // The imageCacheManager, platformData and preloadedVastData parameters hide this module's
    // properties of the same names. The handler therefore gets the values passed in, not the
    // module's own.
    override fun createPresentation(
        activityResultListener: ActivityResultListener,
        imageCacheManager: ImageCacheManager,
        platformData: PlatformData,
        preloadedVastData: com.hyprmx.android.sdk.model.i,
        uiComponents: UiComponents,
        requiredInformation: List<com.hyprmx.android.sdk.api.data.o>
    ): PresentationHandler {
        // A new handler is made on every call and is bound to this module's scope.
        return DefaultPresentationHandler(activityResultListener, imageCacheManager, platformData, preloadedVastData, uiComponents, requiredInformation, scope)
    }

    // Each call returns a new renderer that shares only this module's scope with the others.
    override fun createRenderer(activityResultListener: ActivityResultListener, uiComponents: UiComponents): AdRenderer {
        return DefaultAdRenderer(activityResultListener, uiComponents, scope)
    }

    // jsEngine and userId come from this module. distributorId, eventController, scope and
    // applicationContext come from the applicationModule argument. The two sets match only when
    // that argument is this same instance.
    override fun createAdSession(
        applicationModule: ApplicationModule,
        ad: com.hyprmx.android.sdk.api.data.a_2,
        activityResultListener: ActivityResultListener,
        extraData: String?,
        placementName: String,
        catalogFrameParams: String,
        trampolineFlow: EventStream<out TrampolineEvent>,
        adProgressTracking: AdProgressTracking,
        adStateTracker: AdStateTracker
    ): AdSession {
        // The tracking object is built for each session from the ad's type, so sessions for
        // different ad types get separately configured trackers.
        val jsEngineInjector =
            createAdProgressTracking(jsEngine, applicationModule.distributorId, userId, ad.type)
        val activeAdRepository = applicationModule.eventController
        // The getter looks up the active ad through the argument module's eventController and runs
        // in that module's scope.
        val activeAdGetter: ActiveAdGetter = ActiveAdGetter(
            activeAdRepository,
            applicationModule.scope,
        )
        // Each session gets its own listener, so JS events from one session are never delivered to
        // another.
        val jsEventListener: JsEventListener = JsEventListener()
        // Collaborators are passed by position. Reordering them has to match the AdSessionModule
        // constructor, and a new tracking object is made for each session.
        return DefaultAdSession(
            AdSessionModule(
                applicationModule,
                ad,
                activityResultListener,
                extraData,
                placementName,
                catalogFrameParams,
                activeAdGetter,
                trampolineFlow,
                jsEngineInjector,
                jsEventListener,
                createContextHelper(applicationModule.applicationContext),
                com.hyprmx.android.sdk.tracking.f(),
                adStateTracker
            )
        )
    }
}
