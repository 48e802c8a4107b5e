/*
 * One eagerly created instance holds the app id and the channel, both null until set. The setters
 * return the instance so calls can be chained, and getAppId reads the id without an instance.
 * Nothing here checks the values.
 */
package app.core

/**
 * The in-house SDK's identity: the app id and channel given at init, and the plugin switch.
 */
class IxtafenSdk private constructor() {
    private var ixtafenAppId: String? = null
    private var channel: String? = null
    /**
     * A shared switch object whose enabled flag starts false.
     */
    val pluginConfig = PluginConfig()

    class PluginConfig {
        var enabled = false
    }

    fun setIxtafenAppId(appId: String?): IxtafenSdk {
        ixtafenAppId = appId
        return this
    }

    fun setChannel(channel: String?): IxtafenSdk {
        this.channel = channel
        return this
    }

    companion object {
        private val instance = IxtafenSdk()

        @JvmStatic
        fun getInstance(): IxtafenSdk = instance

        @JvmStatic
        fun getAppId(): String? = instance.ixtafenAppId
    }
}
