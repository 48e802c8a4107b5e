/*
 * A cached pool of daemon threads named ixtafen-io: threads are created as needed and reused, idle
 * ones end after a while, and a task never waits for a free thread.
 */
package app.core

import java.util.concurrent.Executors

/**
 * The SDK's threads for file, network and media work, kept off the main thread.
 */
object IoExecutor {
    private val executor = Executors.newCachedThreadPool { runnable ->
        Thread(runnable, "ixtafen-io").apply { isDaemon = true }
    }

    @JvmStatic
    fun execute(task: Runnable) {
        executor.execute(task)
    }
}
