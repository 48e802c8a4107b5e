/*
 * Times named sections by storing start times per thread, so equal names on different threads
 * never mix and each end pairs with its own thread's begin.
 */
package app.core

import com.ixtafen.lib.log.IxtafenLog

/**
 * Times named sections per thread and logs how long each took (info log, so only in debug).
 */
object PerfTrace {
    private val starts = ThreadLocal.withInitial { HashMap<String, Long>() }

    @JvmStatic
    fun begin(name: String) {
        // Beginning a name again before its end restarts its timing.
        starts.get()[name] = System.nanoTime()
    }

    /** A section that was not begun on this thread is ignored. */
    @JvmStatic
    fun end(name: String) {
        val start = starts.get().remove(name) ?: return
        // Integer division truncates: 2,700,000 ns logs 2 ms.
        IxtafenLog.logLibInfo("PerfTrace", "$name: ${(System.nanoTime() - start) / 1_000_000} ms")
    }
}
