package com.heytap.httpdns

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Tells the listeners that the library's caller registers when the ip list of a host changes, so
 * that they can evict connections to addresses no longer in it.
 */
object DnsCacheNotifier {
    /**
     * The list is copy-on-write, so a listener added during a notification does not disturb the
     * running loop.
     */
    private val listeners = CopyOnWriteArrayList<(host: String, ips: List<String>) -> Unit>()

    fun register(listener: (host: String, ips: List<String>) -> Unit) {
        listeners.add(listener)
    }

    fun notifyIpListChange(host: String, ips: List<String>) {
        // Listeners run on the caller's thread in registration order, and one that throws stops
        // the rest.
        listeners.forEach { it(host, ips) }
    }
}
