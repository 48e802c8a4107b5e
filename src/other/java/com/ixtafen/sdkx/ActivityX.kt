/*
 * Activity whose getResources returns one ResourcesX, created from this activity on first call.
 */
package com.ixtafen.sdkx

import android.app.Activity
import android.content.res.Resources

@InternalApi
open class ActivityX : Activity() {

    private val resourcesX: ResourcesX by lazy { ResourcesX(this) }

    override fun getResources(): Resources = resourcesX
}
