package app.core

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.os.Build
import androidx.annotation.RequiresApi
import com.hyprmx.android.sdk.utility.HyprMXLog

/**
 * Needs API 24 for registerDefaultNetworkCallback; this one instance is the system callback for
 * every listener.
 */
@RequiresApi(Build.VERSION_CODES.N)
internal class NetworkStateMonitor(private val context: Context) :
    ConnectivityManager.NetworkCallback(), NetworkMonitor {
    /**
     * Set of [NetworkStateListener] that are listening for network state events
     */
    private val listeners: MutableSet<NetworkStateListener> = java.util.concurrent.CopyOnWriteArraySet()

    override fun addListener(listener: NetworkStateListener) {
        listeners.add(listener)
        // The callback is registered when the set goes from empty to one listener.
        if (listeners.size == 1) {
            (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
                .registerDefaultNetworkCallback(this)
        }
    }

    override fun removeListener(listener: NetworkStateListener) {
        // Unregister only when the last listener leaves; an IllegalStateException from
        // unregistering is logged and swallowed.
        if (listeners.remove(listener) && listeners.isEmpty()) {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            try {
                connectivityManager.unregisterNetworkCallback(this)
            } catch (ise: IllegalStateException) {
                HyprMXLog.d("Exception caught de-registering the network monitor")
            }
        }
    }

    /**
     * Network is available. Update listeners with connected = true
     *
     * @param network the available network, ignored
     */
    override fun onAvailable(network: Network) {
        // Listeners get only a connected flag; which network changed is not passed on.
        for (listener in listeners) {
            listener.onNetworkStateChanged(true)
        }
    }

    /**
     * Network is lost. Update listeners with connected = false
     *
     * @param network the lost network, ignored
     */
    override fun onLost(network: Network) {
        for (listener in listeners) {
            listener.onNetworkStateChanged(false)
        }
    }
}
