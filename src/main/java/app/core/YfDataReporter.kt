/*
 * A volatile flag gates reporting: init may run on one thread and report on another, and volatile
 * makes the change visible across them.
 */
package app.core

import com.fineboost.sdk.dataacqu.YFDataAgent

/**
 * Sends the promo card's events to the YF data agent once the SDK start has called init.
 */
object YfDataReporter {
    @Volatile
    private var ready = false

    @JvmStatic
    fun init() {
        ready = true
    }

    /** Events reported before init are dropped. */
    @JvmStatic
    fun report(eventName: String, data: Map<String, Any?>) {
        if (ready) {
            YFDataAgent.trackEvents(eventName, data)
        }
    }
}
