package app.core

import android.view.View
import androidx.annotation.IdRes

/** Holds one part of a page (its panel) and looks up the views inside it. */
open class LayoutHolder<V : View>(@JvmField val panel: V) {

    /** Throws NullPointerException when the panel has no view with this id. */
    fun findView(@IdRes id: Int): View = panel.findViewById<View>(id)!!
}
