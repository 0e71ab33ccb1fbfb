package com.heytap.httpdns.domainUnit

import com.heytap.common.util.currentTime
import com.heytap.httpdns.CacheLoader
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.DnsConfig
import com.heytap.nearx.taphttp.statitics.HttpStatHelper

/**
 * The unit sets of hosts for the configured aug, in memory and in the DAO.
 */
class DomainUnitManager(
    private val dnsConfig: DnsConfig,
    private val deviceResource: DeviceResource,
    private val dao: HttpDnsDao,
    @Suppress("unused") private val httpStatHelper: HttpStatHelper?
) {
    private val cacheLoader = CacheLoader<DomainUnitEntity>()

    fun cacheLoader() = cacheLoader

    /**
     * The adg is not part of the key, so only the host and aug tell entries apart.
     */
    fun cacheKey(host: String) = "$host#${dnsConfig.aug}"

    /** Memory first, else the DAO's unit for the host and aug, which is then kept in memory. */
    fun queryDnUnitSet(host: String): String? {
        val key = cacheKey(host)
        cacheLoader.memCache().get(key).firstOrNull()?.let { return it.dnUnitSet }
        // Only the first stored unit whose aug matches is used. A miss returns null and leaves
        // memory unchanged.
        val stored = dao.queryDomainUnits(host).firstOrNull { it.aug == dnsConfig.aug } ?: return null
        cacheLoader.memCache().put(key, listOf(stored))
        return stored.dnUnitSet
    }

    /**
     * Keeps the unit set that a response reported for the host, when forced or when it differs
     * from the kept one; says whether it kept it.
     */
    fun saveDnUnitSet(host: String, dnUnit: String, ttl: Long, gslbType: String, isForce: Boolean): Boolean {
        // Unless forced, an equal stored unit set skips both writes. A host with no stored unit
        // gives null, which never equals dnUnit, so it is always saved.
        if (!isForce && queryDnUnitSet(host) == dnUnit) {
            return false
        }
        // With ttl 600, expiredTime is 600000 ms after now.
        val entity = DomainUnitEntity(dnUnit, currentTime() + ttl * 1000, host, dnsConfig.aug, deviceResource.deviceInfo.adg)
        // Memory is updated before the DAO insert, so if the insert throws, memory already holds
        // the new unit.
        cacheLoader.memCache().put(cacheKey(host), listOf(entity))
        dao.insertDomainUnit(entity)
        deviceResource.logger.info("DomainUnitManager", "saved $entity from $gslbType")
        return true
    }

    companion object {
        /** Blank, so that a record with it matches any unit set. */
        fun defaultDnUnitSet() = ""
    }
}
