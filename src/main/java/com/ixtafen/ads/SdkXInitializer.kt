/*
 * Runs at app startup through androidx.startup and prepares the ad network SDKs before the merged
 * SDK starts. Each network's context-dependent setup is called by hand. Then AdsManager and
 * SdkXIntegration are injected, and SdkXIntegration is initialized with the Application.
 */
package com.ixtafen.ads

import android.app.Application
import android.content.Context
import androidx.startup.Initializer
import com.ixtafen.sdkx.InternalApi
import com.ixtafen.sdkx.injectAdsComponent
import com.ixtafen.sdkx.injectSdkXComponent
import com.facebook.FacebookSdk
import com.facebook.ads.internal.dynamicloading.DynamicLoaderFactory
import com.ironsource.lifecycle.IronsourceLifecycleProvider
import com.smaato.sdk.core.lifecycle.ProcessLifecycleOwnerInitializer
import com.squareup.picasso.PicassoProvider
import com.vungle.warren.utility.ActivityManager
import app.core.AdsManager
import app.core.SdkXIntegration

/**
 * 内置SDKX合并代码
 */
@InternalApi
class SdkXInitializer : Initializer<SdkXInitializer> {

    override fun dependencies(): List<Class<out Initializer<*>>> {
        // No other initializer has to run before this one.
        return listOf()
    }

    override fun create(context: Context): SdkXInitializer {
        init(context)
        // Returns a fresh instance; all setup has already happened in init.
        return SdkXInitializer()
    }

    private fun init(context: Context){
        // Facebook is initialized only when a valid sdkX_facebookId config exists; the call is
        // wrapped in runSafely.
        "sdkX_facebookId".getConfig().takeIf { it.isValid() }?.let {
            runSafely { FacebookSdk.sdkInitialize(context) }
        }
        DynamicLoaderFactory.initialize(context, null, null, true)
        ActivityManager.getInstance().init(context)

        // Sets the static context field of PicassoProvider through reflection; if the field is
        // missing, getDeclaredField throws and nothing here catches it.
        val clazz = PicassoProvider::class.java
        val field = clazz.getDeclaredField("context")
        field.isAccessible = true
        field.set(null, context)
        runSafely {
            ProcessLifecycleOwnerInitializer().attachInfo(context, null)
        }
        // Unlike the call above, this one is not wrapped in runSafely, so its exceptions propagate
        // out of create.
        IronsourceLifecycleProvider().attachInfo(context, null)

        injectAdsComponent(AdsManager)
        injectSdkXComponent(SdkXIntegration)
        // The cast throws ClassCastException if applicationContext is not an Application.
        SdkXIntegration.init(context.applicationContext as Application)
    }
}
