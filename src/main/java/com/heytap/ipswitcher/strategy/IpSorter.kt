package com.heytap.ipswitcher.strategy

import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress

fun interface IpSorter {

    fun sort(addresses: List<InetAddress>): List<InetAddress>

    object Factory {
        const val IPV4_FIRST = "ipv4_first"
        const val IPV6_FIRST = "ipv6_first"

        /** The sorter of the strategy; one that keeps the order for an empty or unknown name. */
        fun create(strategy: String): IpSorter = when (strategy) {
            // sortedBy is stable and false sorts before true, so the preferred family comes first
            // and each family keeps its order.
            IPV4_FIRST -> IpSorter { list -> list.sortedBy { it !is Inet4Address } }
            IPV6_FIRST -> IpSorter { list -> list.sortedBy { it !is Inet6Address } }
            else -> IpSorter { it }
        }
    }
}
