package com.heytap.ipswitcher

import com.heytap.common.bean.CdnRecord

/**
 * The address-sorting strategy of each host, as its creator hands them in, and the tracker that
 * hears of hosts without one.
 */
class IpSwitcherCenter(private val strategies: Map<String, String>, val tracker: Tracker? = null) {

    /** The strategy name of the host, empty when it has none. */
    fun getStrategy(host: String): String = strategies[host].orEmpty()

    /**
     * The weight is the record's own, unchanged. WeightedShuffler puts weight 0 or below last.
     */
    fun getWeight(record: CdnRecord): Int = record.weight

    /**
     * It is a fun interface, so a lambda can serve as the tracker.
     */
    fun interface Tracker {
        fun track(event: String, vararg pairs: Pair<String, String>)
    }
}
