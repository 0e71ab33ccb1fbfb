/*
 * Reorders and filters the CDN records that the resolution chain returns, according to a per-host
 * strategy. intercept lets the rest of the chain run first, looks up the host's strategy to build
 * an IpSorter, and shuffles the records by the weights the switcher centre gives. It then keeps a
 * copy of each record whose sorted addresses are non-empty. The returned response carries the
 * sorter, the filtered list, and a ttl of 100 when a strategy matched and some record survived,
 * otherwise 120. Unknown strategies and empty results are reported through the centre's tracker.
 */
package com.heytap.ipswitcher

import com.heytap.common.Logger
import com.heytap.common.bean.CdnRecord
import com.heytap.common.bean.Response
import com.heytap.common.interceptor.Interceptor
import com.heytap.common.util.WeightedShuffler
import com.heytap.ipswitcher.strategy.IpSorter
import java.net.UnknownHostException
import java.util.concurrent.CopyOnWriteArrayList

class StrategyInterceptor(val ipSwitcherCenter: IpSwitcherCenter, private val logger: Logger?) : Interceptor {
    private val tag = "StrategyInterceptor"
    /**
     * Default ttl, also compared against in the log to tell whether a strategy matched.
     */
    private val ttl = 120

    // Copies the first twelve fields; the resolved addresses and the last field keep their defaults.
    private fun copyRecord(origin: CdnRecord): CdnRecord =
            CdnRecord(origin.host, origin.carrier, origin.dnsType, origin.ttl, origin.area,
                    origin.ip, origin.port, origin.weight, origin.failCount, origin.failTime,
                    origin.failMsg, origin.expire)

    /**
     * Drops records without addresses, or whose sorter output is null or empty; kept entries are
     * copies holding the sorted list, with its first address as the primary one.
     */
    private fun filterAvailable(cdnList: List<CdnRecord>, sorter: IpSorter): List<CdnRecord> {
        val retCdn = mutableListOf<CdnRecord>()
        cdnList.forEach { outCdn ->
            outCdn.inetAddressList?.let { ips ->
                sorter.sort(ips).let {
                    if (!it.isNullOrEmpty()) {
                        copyRecord(outCdn).apply {
                            inetAddressList = CopyOnWriteArrayList(it)
                            inetAddress = it.first()
                            retCdn.add(this)
                        }
                    }
                }
            }
        }
        return retCdn
    }

    @Throws(UnknownHostException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var sortTtl = ttl
        val request = chain.request()
        val response = chain.proceed(request)
        val strategy = ipSwitcherCenter.getStrategy(request.url.host)
        if (strategy.isEmpty()) {
            ipSwitcherCenter.tracker?.track("strategy_unknown", "host" to request.url.host, "strategy" to strategy)
        } else {
            sortTtl = 100 // matched strategy
        }

        val sorter = IpSorter.Factory.create(strategy)
        logger?.debug(tag, "the strategy of host ${request.url.host} is $strategy ${if (sortTtl == ttl)
            ",strategy miss match" else " "
        }")

        val realCdnList = response.cdnList
        if (realCdnList.isNullOrEmpty()) {
            sortTtl = ttl
            logger?.debug(tag, "unavailable host:${request.url.host}, cannot get any ip address")
        } else {
            logger?.debug(tag, "before random weight: $realCdnList")
            WeightedShuffler.shuffle(realCdnList) {
                ipSwitcherCenter.getWeight(it)
            }
            logger?.debug(tag, "after random weight: $realCdnList")
        }

        val filteredAvailable = filterAvailable(realCdnList, sorter).toMutableList()
        // Falling back to 120 here means a matched strategy still gets the default ttl when no
        // address survives.
        if (filteredAvailable.isEmpty()) {
            sortTtl = ttl
            logger?.debug(tag, "unavailable host:${request.url.host}, cannot get any ip address")
            ipSwitcherCenter.tracker?.track("strategy_missed", "host" to request.url.host, "strategy" to strategy)
        }
        return response.newBuilder().ttl(sortTtl).sorter(sorter).cdnList(filteredAvailable).build()
    }
}
