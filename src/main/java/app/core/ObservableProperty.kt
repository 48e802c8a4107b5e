/*
 * Property delegate that keeps a value and lets subclasses veto or react to writes. beforeChange
 * sees the old and new values, and returning false leaves the value unchanged and skips
 * afterChange. The default beforeChange accepts every write.
 */
package app.core

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

abstract class ObservableProperty<V>(initialValue: V) : ReadWriteProperty<Any?, V> {
    @JvmField
    var value = initialValue

    open fun beforeChange(property: KProperty<*>, oldValue: V, newValue: V): Boolean = true
    abstract fun afterChange(property: KProperty<*>, oldValue: V, newValue: V)

    override fun getValue(thisRef: Any?, property: KProperty<*>): V = value
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: V) {
        val oldValue = this.value
        if (!beforeChange(property, oldValue, value)) {
            return
        }
        // The value is stored before afterChange runs, so that hook already reads the new value.
        this.value = value
        afterChange(property, oldValue, value)
    }
}
