/*
 * Probes, once at object initialisation, whether optional remote config SDK classes load. It then
 * picks a remote source in a fixed priority order.
 */
package app.core

import com.ixtafen.config.EwConfigSDK
import com.umeng.cconfig.RemoteConfigSettings
import com.umeng.cconfig.UMRemoteConfig
import com.umeng.cconfig.listener.OnConfigStatusChangedListener
import com.yifants.sdk.SDKAgent

/**
 * Reports which remote config SDKs are present in the build.
 * Firebase and custom sources are always reported as available.
 */
object SdkAvailability {
    private val firebaseAvailable = true

    /**
     * All three class literals must load. A missing class throws inside runCatching and yields
     * false.
     */
    private val umengAvailable = runCatching {
        RemoteConfigSettings::class.java
        UMRemoteConfig::class.java
        OnConfigStatusChangedListener::class.java
        true
    }.getOrElse { false }

    private val yifanAvailable = runCatching {
        SDKAgent::class.java
        true
    }.getOrElse { false }

    private val customAvailable = true

    fun isFirebaseEnabled(): Boolean = firebaseAvailable
    fun isUmengEnabled(): Boolean = umengAvailable
    fun isYifanEnabled(): Boolean = yifanAvailable
    fun isCustomEnabled(): Boolean = customAvailable

    /**
     * The first true flag wins. Because isFirebaseEnabled returns the constant true, this returns
     * FIREBASE.
     */
    fun getRemoteSource(): EwConfigSDK.RemoteSource {
        return when {
            isFirebaseEnabled() -> EwConfigSDK.RemoteSource.FIREBASE
            isUmengEnabled() -> EwConfigSDK.RemoteSource.UMENG
            isYifanEnabled() -> EwConfigSDK.RemoteSource.YIFAN
            else -> EwConfigSDK.RemoteSource.CUSTOM
        }
    }
}
