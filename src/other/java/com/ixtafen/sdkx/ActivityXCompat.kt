/*
 * AppCompatActivity whose getResources returns a single ResourcesX, created from this activity on
 * first call and then reused.
 */
package com.ixtafen.sdkx

import android.content.res.Resources
import androidx.appcompat.app.AppCompatActivity

@InternalApi
open class ActivityXCompat : AppCompatActivity() {

    private val resourcesX: ResourcesX by lazy { ResourcesX(this) }

    override fun getResources(): Resources = resourcesX
}
