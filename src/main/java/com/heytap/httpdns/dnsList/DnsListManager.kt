package com.heytap.httpdns.dnsList

import com.heytap.common.dns.DnsType
import com.heytap.httpdns.CacheLoader
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.DnsConfig

/**
 * The address lists of hosts for the device's carrier, in memory and in the DAO.
 */
class DnsListManager(
    @Suppress("unused") private val dnsConfig: DnsConfig,
    private val deviceResource: DeviceResource,
    private val dao: HttpDnsDao
) {
    private val cacheLoader = CacheLoader<AddressInfo>()

    fun cacheLoader() = cacheLoader

    /**
     * Keys include the carrier, so a SIM change makes the next query miss memory. For example,
     * host a.com with carrier 12345 gives the key a.com#12345.
     */
    fun cacheKey(host: String, carrier: String) = "$host#$carrier"

    /** The memory cache first, else the DAO's row, which is then kept in memory. */
    fun queryAddressInfo(host: String): AddressInfo? {
        val carrier = deviceResource.deviceInfo.carrier
        val key = cacheKey(host, carrier)
        // Only the first entry under the key is used.
        cacheLoader.memCache().get(key).firstOrNull()?.let { return it }
        // A miss in the DAO is not cached, so each later query for that host reaches the DAO
        // again.
        return dao.queryAddressInfo(host, DnsType.TYPE_HTTP, carrier)?.also {
            cacheLoader.memCache().put(key, listOf(it))
        }
    }
}
