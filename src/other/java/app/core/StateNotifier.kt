/*
 * Singleton that passes events to groups of registered listeners. A parameter change goes first to
 * the parameter listeners, then is sent again as a paramChange action. That action's map leaves
 * out the old value when it is null.
 */
package app.core

object StateNotifier {
    private val actionListeners = Notifier<ActionListener>()

    private val valueListeners = Notifier<Any>()

    val paramListeners = Notifier<ParamChangeListener>()

    fun notifyAction(action: String?, params: Map<String, Any>?) {
        actionListeners.notifyListeners { onAction(action, params) }
    }

    fun notifyParamChange(key: String, newValue: Any, oldValue: Any?, statusPool: StatusPool) {
        paramListeners.notifyListeners { onParamChanged(key, newValue, oldValue, statusPool) }
        notifyAction("paramChange", HashMap<String, Any>().apply {
            put("paramKey", key)
            put("paramValue", newValue)
            if (oldValue != null) {
                put("paramOldValue", oldValue)
            }
        })
    }
}
