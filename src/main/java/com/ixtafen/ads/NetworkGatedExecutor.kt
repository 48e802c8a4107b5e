/*
 * Runs commands at once while networkConnected holds, else queues them for the callback to run on
 * reconnect.
 */
package com.ixtafen.ads

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor

// Runs commands right away while online, otherwise queues them until the network comes back
class NetworkGatedExecutor() : Executor {
    private val queuedCommands = CopyOnWriteArrayList<Runnable>()

    init {
        addNetworkCallback(NetworkCallbackFlush(this))
    }

    override fun execute(command: Runnable) {
        if (networkConnected) {
            command.run()
        } else {
            queuedCommands.add(command)
            // Rechecks after adding in case a flush ran first; only one remove succeeds, so the
            // command runs once.
            if (networkConnected && queuedCommands.remove(command)) command.run()
        }
    }

    private class NetworkCallbackFlush(
        private val owner: NetworkGatedExecutor,
    ) : (Boolean) -> Unit {
        override fun invoke(connected: Boolean) {
            if (!connected || owner.queuedCommands.isEmpty()) {
                return
            }
            // Iteration uses a snapshot; the remove check stops a command running twice when
            // flushes race.
            owner.queuedCommands.forEach { if (owner.queuedCommands.remove(it)) it.run() }
        }
    }
}
