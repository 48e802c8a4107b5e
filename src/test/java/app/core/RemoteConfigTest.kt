/*
 * Checks how EwConfigSDK's remote sources turn remote values into typed settings. Firebase values
 * apply only after activation, and an unparsable one yields the default. The Umeng source caches
 * values as JSON in shared preferences and tells listeners when its first fetch is ready. The last
 * test drives ConfigReader directly, where a value from a static source yields the caller's
 * default.
 */
package app.core

import android.app.Application
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.umeng.cconfig.UMRemoteConfig
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {

    @Test
    fun remoteValueReachesGetIntValueAndUnparsableGivesDefault() {
        val remote = FirebaseRemoteConfig.getInstance()
        remote.publish("rc_level", "7")
        remote.publish("rc_broken", "seven")
        // Published but not yet activated, so the default 3 comes back.
        assertEquals(3, EwConfigSDK.RemoteSource.FIREBASE.getIntValue("rc_level", 3))
        remote.fetchAndActivate()
        assertEquals(7, EwConfigSDK.RemoteSource.FIREBASE.getIntValue("rc_level", 3))
        // "seven" does not parse as an int, so the default 3 is returned instead of an error.
        assertEquals(3, EwConfigSDK.RemoteSource.FIREBASE.getIntValue("rc_broken", 3))
    }

    @Test
    fun onlineParamGivesTheValueTheServerDelivered() {
        val source = EwConfigSDK.RemoteSource.UMENG
        UMRemoteConfig.getInstance().publish("rc_online", "on")
        source.createImpInstance(RuntimeEnvironment.getApplication() as Application)
        // getStringValue and getOnlineParam both give the value the server delivered.
        assertEquals("on", source.getStringValue("rc_online"))
        assertEquals("on", source.getOnlineParam("rc_online"))
    }

    @Test
    fun defaultIsCachedLocallyAndWinsUntilTheRemoteValueChanges() {
        val app = RuntimeEnvironment.getApplication() as Application
        val source = EwConfigSDK.RemoteSource.UMENG
        source.createImpInstance(app)
        assertEquals(5, source.getIntValue("rc_cached", 5))
        // The default from the first read is stored as a string in a JSON map under
        // umeng_config_data.
        assertEquals("{\"rc_cached\":\"5\"}", PrefsHelper.getPrefs(app).getString("umeng_config_data", ""))
        // The saved value now wins over another default.
        assertEquals(5, source.getIntValue("rc_cached", 6))

        val remote = UMRemoteConfig.getInstance()
        remote.publish("rc_cached", "9")
        // A new instance picks up the published 9, which replaces the cached 5 in reads and in the
        // stored map.
        source.createImpInstance(app)
        assertEquals(9, source.getIntValue("rc_cached", 6))
        assertEquals("{\"rc_cached\":\"9\"}", PrefsHelper.getPrefs(app).getString("umeng_config_data", ""))
    }

    @Test
    fun firstLaunchReportsReadyWhenTheFirstFetchIsActive() {
        var ready = 0
        val listener = object : ParamsLoadedListener {
            override fun onReady() { ready++ }
            override fun onUpdate() {}
        }
        val source = EwConfigSDK.RemoteSource.UMENG
        source.addOnParamsLoadedListener(listener)
        // The listener is added before the instance is created, so the ready report from the first
        // fetch reaches it exactly once.
        source.createImpInstance(RuntimeEnvironment.getApplication())
        source.removeOnParamsLoadedListener(listener)
        assertEquals(1, ready)
    }

    @Test
    fun staticValueGivesTheTypedDefaultWithoutParsing() {
        val reader = object : ConfigReader(ConfigReader.MODE_EMPTY) {
            override fun lookup(key: String, defaultValue: String?): ConfigValue =
                RemoteConfigValue(EwAnalyticsSDK.ValueSource.STATIC, "7")
        }
        // The lookup returns "7", but a STATIC source gives the typed default 5 without parsing.
        assertEquals(5, reader.readInt("any", 5))
        // Reading leaves the mode the reader was built with unchanged.
        assertEquals(ConfigReader.MODE_EMPTY, reader.mode)
    }
}
