/*
 * Immutable holder of three binding options, built from a JSON object by fromJson with null and
 * false as fallbacks.
 */
package app.core

import org.json.JSONObject

data class BindParam(val changeValue: Boolean?, val bindProperty: String?, val bindOnlyFirst: Boolean) {
    override fun toString(): String =
        "Param(changeValue=$changeValue, bindProperty=$bindProperty, bindOnlyFirst=$bindOnlyFirst)"

    companion object {
        fun fromJson(jsonObject: JSONObject): BindParam {
            var changeValue: Boolean? = null
            var bindProperty: String? = null
            var bindOnlyFirst = false
            try {
                // isNull is also true for absent keys, so missing keys yield null, null and false.
                // An exception partway through keeps the defaults for the remaining fields.
                changeValue = if (jsonObject.isNull("change_value")) null else jsonObject.optBoolean("change_value", false)
                bindProperty = if (jsonObject.isNull("bind_property")) null else jsonObject.optString("bind_property")
                bindOnlyFirst = if (jsonObject.isNull("bind_OnlyFirst")) false else jsonObject.optBoolean("bind_OnlyFirst")
            } catch (e: Exception) {
                // do nothing
            }
            return BindParam(changeValue, bindProperty, bindOnlyFirst)
        }
    }
}
