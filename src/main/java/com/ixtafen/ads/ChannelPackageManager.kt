/*
 * Wraps a PackageManager so that every getApplicationInfo result carries an APP_STORE meta-data
 * entry holding the channel reported by SdkXIntegration.
 */
package com.ixtafen.ads

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Bundle
import app.core.PackageManagerWrapper
import app.core.SdkXIntegration
import com.ixtafen.sdkx.InternalApi

/**
 * 注入合并SDK所需的渠道
 */
class ChannelPackageManager(base: PackageManager) : PackageManagerWrapper(base) {
    override fun getApplicationInfo(packageName: String, flags: Int): ApplicationInfo {
        return super.getApplicationInfo(packageName, flags).also {
            // Creates the Bundle when the manifest supplied none, so the putString below cannot
            // hit a null metaData.
            if (it.metaData == null) {
                it.metaData = Bundle()
            }
            it.metaData.putString(
                "APP_STORE",
                @OptIn(InternalApi::class)
                SdkXIntegration.getChannel()
            )
        }
    }
}
