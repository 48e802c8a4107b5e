/*
 * A ConfigData that holds nothing: every lookup returns null and every write is ignored.
 */
package app.core

class EmptyConfigData : ConfigData() {

    override fun getName(): String = "empty_config_data"

    override fun getBoolean(key: String): Boolean? = null

    override fun set(key: String, value: ConfigValue, first: Boolean) {}

    override fun getValue(key: String): ConfigValue? = null

}
