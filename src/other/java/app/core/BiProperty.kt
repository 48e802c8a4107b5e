/*
 * Property type that can also be called as a two-argument function, with a getter of the same
 * kind.
 */
package app.core

interface BiProperty<D, E, V> : KProperty<V>, BinaryFunction<D, E, V> {
    fun getDelegate(thisRef: D, property: E): Any
    override fun getGetter(): BiPropertyGetter<D, E, V>

    interface BiPropertyGetter<D, E, V> : KProperty.ValueGetter<V>, BinaryFunction<D, E, V>
}
