/*
 * Resolves a host to a domain unit set and a list of CdnRecord addresses, serving from the memory
 * and database caches and falling back to a server fetch. lookup reads the cached unit set, then
 * lookupCachedIps filters cached records by expiry window, port, carrier and unit set, and reports
 * a refresh state of NONE, SYNC or ASYNC. On SYNC or ASYNC, lookup calls refreshHost, which runs
 * lookupIps either on the calling thread or on deviceResource.ioExecutor. lookupIps lets one
 * refresh per host and carrier key run at a time through pendingHosts, fetches from the server,
 * and writes the unit set and merged IP list back to both caches before notifying
 * DnsCacheNotifier.
 */
package com.heytap.httpdns.dnsunion

import com.heytap.common.bean.CdnRecord
import com.heytap.common.dns.DnsType
import com.heytap.common.util.RandomSelector
import com.heytap.common.util.currentTime
import com.heytap.common.util.ipToBytes
import com.heytap.common.util.isIpAddress
import com.heytap.common.util.isIpv4
import com.heytap.common.util.isIpv6
import com.heytap.common.util.shuffleList
import com.heytap.common.util.toNonNullString
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.DnsCacheNotifier
import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.httpdns.dnsList.DnsIndex
import com.heytap.httpdns.dnsList.DnsListManager
import com.heytap.httpdns.domainUnit.DomainUnitEntity
import com.heytap.httpdns.domainUnit.DomainUnitManager
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.DnsConfig
import com.heytap.httpdns.env.DnsEnv
import com.heytap.httpdns.serverHost.DnsServiceClient
import com.heytap.httpdns.serverHost.ServerConstants
import com.heytap.httpdns.serverHost.ServerHostRequest
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentSkipListSet
import java.util.concurrent.CopyOnWriteArrayList

class DnsUnionLogic(
        private val dnsEnv: DnsEnv,
        private val dnsConfig: DnsConfig,
        private val deviceResource: DeviceResource,
        private val databaseHelper: HttpDnsDao,
        private val dnsServiceClient: DnsServiceClient,
        private val httpStatHelper: HttpStatHelper?
    ) {
    /**
     * Owns the host-to-unit-set cache; updateDomainUnit and fetchDomainUnitAndIps read and replace
     * its memory cache directly.
     */
    private val domainUnitManager = DomainUnitManager(dnsConfig, deviceResource, databaseHelper, httpStatHelper)

    /**
     * Owns the per host and carrier AddressInfo cache that lookupCachedIps, mergeIpList and
     * lookupIps read and write.
     */
    private val dnsListManager = DnsListManager(dnsConfig, deviceResource, databaseHelper)

    private val logger by lazy {
        getDeviceResource().logger
    }

    /**
     * Cache keys of refreshes in flight; a concurrent set because refreshes run both on callers'
     * threads and on ioExecutor.
     */
    private val pendingHosts = ConcurrentSkipListSet<String>()

    fun getDnsConfig(): DnsConfig {
        return dnsConfig
    }

    fun getDeviceResource(): DeviceResource {
        return deviceResource
    }

    fun getDatabaseHelper(): HttpDnsDao {
        return databaseHelper
    }

    /**
     * 缓存获取域名对应机房信息
     */
    fun getDnUnitSet(host: String): String? {
        return domainUnitManager.queryDnUnitSet(host)
    }

    /**
     * 缓存获取域名对应ip列表
     */
    fun getAddressInfo(host: String): AddressInfo? {
        return dnsListManager.queryAddressInfo(host)
    }

    /**
     * 解析每一个Ip的信息
     */
    private fun parseIpInfo(host: String, carrier: String, line: String, dnUnitSet: String?): CdnRecord? {
        // A blank server body line yields no record; mapNotNull in fetchDomainUnitAndIps drops the
        // null.
        if (line.isEmpty()) {
            logger.debug(TAG, "parseIpInfo empty line.")
            return null
        }
        // Strips leading and trailing control characters and spaces before the fields are split.
        val trim = line.trim { it <= ' ' }
        val arr = trim.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // A line of only commas, such as ",,", splits into empty fields that are all dropped,
        // leaving nothing to parse.
        if (arr.isEmpty()) return null
        return if (arr.size < 5) {
            // no ttl and lbs info
            val ip = arr[0]

            if (ip.isEmpty()) {
                null
            } else CdnRecord(
                    host,
                    DnsType.TYPE_HTTP.value,
                    3600L,
                    carrier,
                    ip
            )
        } else try {
            // With five or more fields, field 0 is the IP, field 1 the TTL and field 2 the weight;
            // later fields are ignored, and a non-numeric TTL or weight throws and is caught
            // below, dropping the line.
            val ip = arr[0]
            val ttl = arr[1].toLong()
            val lbs = arr[2].toInt()
            val ipInfo = CdnRecord(
                host,
                DnsType.TYPE_HTTP.value,
                ttl,
                carrier,
                ip,
                weight = lbs,
                dnUnitSet = dnUnitSet
            )
            logger.debug(TAG, "parseIpInfo--line:$line, info:$ipInfo")
            ipInfo
        } catch (e: Throwable) {
            logger.error(TAG, "parseIpInfo--Exception:", e)
            null
        }
    }

    /**
     * Builds the entity locally from the unit-set line of the server body with no request of its
     * own, stamping the configured aug and the device adg.
     */
    private fun requestDomainUnit(host: String, dnUnitSet: String): DomainUnitEntity {
        logger.info(TAG, "requestDnUnitSetThread success. host:$host, dnUnitSet:$dnUnitSet")
        return DomainUnitEntity(
                dnUnitSet,
                0L,
                host,
                dnsConfig.aug,
                deviceResource.deviceInfo.adg
        )
    }

    /**
     * Syncs a fetched unit set into memory and the database and returns it, or null. A null entity
     * leaves both caches as they were; a blank unit set removes the host from both; a non-blank
     * one replaces the memory entry and is inserted into the database.
     */
    private fun updateDomainUnit(addressInfo: AddressInfo, domainUnit: DomainUnitEntity?): String? {
        domainUnit?.let {
            val addressInfoKey = domainUnitManager.cacheKey(addressInfo.host)
            val cache = domainUnitManager.cacheLoader().memCache()
            cache.remove(addressInfoKey)
            if (!it.dnUnitSet.isNullOrBlank()) {
                cache.put(addressInfoKey, listOf(it))
            }
            if (it.dnUnitSet.isNullOrBlank()) {
                databaseHelper.removeDomainUnit(addressInfo.host, dnsConfig.aug)
            } else {
                databaseHelper.insertDomainUnit(it)
            }
        }

        domainUnit?.let {
            if (it.dnUnitSet.isNullOrBlank().not()) {
                return it.dnUnitSet
            }
        }

        return null
    }

    /**
     * An empty server list writes nothing, so the cached addresses survive a refresh that returned
     * no records. Otherwise the cached list is replaced by the server records plus any cached
     * record whose isExpiredAfter() is true and whose IP the server returned again, with its
     * expire and weight taken from the server record.
     */
    private fun mergeIpList(addressInfoKey: String, addressInfo: AddressInfo, serverIpList: List<CdnRecord>): List<CdnRecord> {
        if(serverIpList.isNotEmpty()) {
            val needKeepList = mutableListOf<CdnRecord>()
            val ipListRef = dnsListManager.cacheLoader().memCache()
            val latelyIps = ipListRef.get(addressInfoKey)
            if (latelyIps.isNotEmpty()) {
                latelyIps[0].ipList?.let { ipInfoList ->
                    for (cacheIpInfo in ipInfoList) {
                        if (cacheIpInfo.isExpiredAfter()) {
                            for (serverInfo in serverIpList) {
                                if (serverInfo.ip == cacheIpInfo.ip) {
                                    cacheIpInfo.expire = serverInfo.expire
                                    cacheIpInfo.weight = serverInfo.weight
                                    needKeepList.add(cacheIpInfo)
                                }
                            }
                        }
                    }
                }
            }

            val keepList = serverIpList.toMutableList()
            keepList.addAll(needKeepList)
            // The AddressInfo passed in is cleared and refilled in place, so callers holding it
            // see the merged list.
            addressInfo.ipList.clear()
            addressInfo.ipList.addAll(keepList)
            // Cleared so the next lookupCachedIps picks a new lead record from the merged list
            // instead of taking the fast path.
            addressInfo.latelyIp = null
            ipListRef.put(addressInfoKey, listOf(addressInfo))
            databaseHelper.insertAddressInfo(addressInfo)
            logger.debug(TAG, "notify ${addressInfo.host} ip list change to client for evict the connection ")
            // Only the server IPs are reported, not the cached records kept alongside them.
            DnsCacheNotifier.notifyIpListChange(addressInfo.host, serverIpList.map { it.ip })
            return addressInfo.ipList
        }
        return serverIpList
    }

    /**
     * Orders literal IP records first, in their original order, followed by host-name records in
     * random order, then keeps only records that end up with a non-empty inetAddressList.
     */
    private fun resolveIpList(ipInfoList: List<CdnRecord>): List<CdnRecord> {
        if (ipInfoList.isEmpty()) {
            return ipInfoList
        }
        val resultList = ipInfoList.filter { isIpAddress(it.ip) }.toMutableList()
        val randomList = shuffleList(ipInfoList.filter { isIpAddress(it.ip).not() }.toMutableList())
        resultList.addAll(randomList)

        // Resolution stops after the first host-name record that resolves, so records after it are
        // kept only if they already carried a non-empty address list.
        resolveAllInetAddresses(resultList)
        return resultList.filter { it.inetAddressList?.isNotEmpty() == true }
    }

    /**
     * Returns the refresh state, the usable records with the lead record first, and a deferred
     * database write that lookup hands to an async refresh. A host with no cached AddressInfo gets
     * an empty new one, which is stored only if port copies are added.
     */
    private fun lookupCachedIps(dnsIndex: DnsIndex, dnUnitSet: String?): Triple<Int, List<CdnRecord>, () -> Unit> {
        var afterAction: () -> Unit = {}
        val hitCachedInfoList = mutableListOf<CdnRecord>()
        val carrier = deviceResource.deviceInfo.carrier
        val addressInfo = getAddressInfo(dnsIndex.host)
                ?: AddressInfo(
                        dnsIndex.host,
                        DnsType.TYPE_HTTP.value,
                        toNonNullString(carrier)
                )
        var refreshState = NONE

        var latelyIp = addressInfo.latelyIp
        // Fast path: a lead record still usable at the requested port, default 80, and not expired
        // is returned alone with state NONE.
        if (latelyIp != null && isIpUsable(latelyIp, dnsIndex.port ?: 80, dnUnitSet, carrier)) {
            hitCachedInfoList.add(latelyIp)
            if (!latelyIp.isExpired() && hitCachedInfoList.size > 0) {
                logger.debug(TAG, "late Ip cache hit :$hitCachedInfoList")
                return Triple(refreshState, hitCachedInfoList, afterAction)
            }
        }
        // Drops the lead record when it was usable but expired, so it re-enters only through the
        // full scan below.
        hitCachedInfoList.clear()

        val portCopies = mutableListOf<CdnRecord>()
        val cacheIpListIt = addressInfo.ipList.listIterator()
        while (cacheIpListIt.hasNext()) {
            val cachedIpInfo = cacheIpListIt.next()
            if (isIpUsable(cachedIpInfo, 0, dnUnitSet, carrier)) {
                val keepInfo = CdnRecord(
                    cachedIpInfo.host,
                    cachedIpInfo.dnsType,
                    cachedIpInfo.ttl,
                    cachedIpInfo.carrier,
                    cachedIpInfo.ip,
                    dnsIndex.port ?: 80,
                    cachedIpInfo.weight,
                    cachedIpInfo.dnUnitSet,
                    cachedIpInfo.priority,
                    cachedIpInfo.timestamp,
                    cachedIpInfo.tag,
                    cachedIpInfo.expire,
                    cachedIpInfo.inetAddress,
                    cachedIpInfo.inetAddressList
                )
                portCopies.add(keepInfo)
                addressInfo.ipList.forEach { ipInfo ->
                    if (matchesIpInfo(ipInfo, cachedIpInfo.ip, dnsIndex.port ?: 80, dnUnitSet, carrier)) {
                        portCopies.remove(keepInfo)
                    }
                }
            }
        }

        // New port copies are written to the database and the memory cache so later lookups at
        // this port match them directly.
        if(portCopies.isNotEmpty()){
            addressInfo.ipList.addAll(portCopies)
            databaseHelper.insertAddressInfo(addressInfo)
            dnsListManager.cacheLoader().memCache().put(dnsListManager.cacheKey(addressInfo.host, addressInfo.carrier), listOf(addressInfo))
        }

        val ipInfoList = addressInfo.ipList
        val matchList = ipInfoList.filter { ipInfo -> isIpUsable(ipInfo, dnsIndex.port ?: 80, dnUnitSet, carrier) }
        val unExpired = matchList.filter { !it.isExpired() }

        // The lead is picked by RandomSelector among unexpired matches, falling back to all
        // matches and then to the first element if the selector returns null.
        latelyIp = if (unExpired.isNotEmpty()) {
            RandomSelector.select(unExpired) ?: unExpired.first()
        } else if(matchList.isNotEmpty()){
            RandomSelector.select(matchList) ?: matchList.first()
        } else {
            null
        }

        // The lead goes first and the remaining matches follow in list order without it.
        if (latelyIp != null) {
            hitCachedInfoList.add(latelyIp)
            for (ipInfo in matchList) {
                if (latelyIp != ipInfo) {
                    hitCachedInfoList.add(ipInfo)
                }
            }
        }

        // Every match is expired but still inside the window isIpUsable allows, so they are served
        // now and an async refresh is requested. Records whose expire is already past are pruned
        // from memory at once, while the database write waits for afterAction, run on ioExecutor
        // before the refresh.
        if (hitCachedInfoList.isNotEmpty() && unExpired.isEmpty()) {
            logger.debug(TAG, "all match ip expire:$matchList")
            refreshState = ASYNC
            val expired = addressInfo.ipList.filter { it.expire < currentTime()}
            addressInfo.ipList.removeAll(expired)
            dnsListManager.cacheLoader().memCache().put(dnsListManager.cacheKey(addressInfo.host, addressInfo.carrier), listOf(addressInfo))

            afterAction = {
                getDatabaseHelper().insertAddressInfo(addressInfo)
            }
        }

        // A hit keeps its state even when no record resolves to an address, so lookup can return
        // an empty list without a synchronous refresh.
        return if (hitCachedInfoList.isNotEmpty()) {
            logger.debug(TAG, "ip list cache hit :ip info $hitCachedInfoList")
            val useList = resolveIpList(hitCachedInfoList)
            if (useList.isEmpty()) {
                logger.debug(TAG, "cname list can not be explained")
            }
            Triple(refreshState, useList, afterAction)
        } else {
            logger.debug(TAG, "ip list cache not hit")
            // No usable cached record: lookup must refresh on the calling thread before it can
            // answer.
            refreshState = SYNC
            Triple(refreshState, emptyList(), afterAction)
        }
    }

    private fun reportDnsFail(path: String, host: String, errorMsg: String) {
        httpStatHelper?.reportDnsFail(path, host, dnsEnv.region, deviceResource.deviceInfo.adg, dnsConfig.aug, errorMsg)
    }

    /**
     * Returns true only when a host-name record resolves to at least one address; literal IPv4 and
     * IPv6 records return false even when filled in. Fields already set on a literal record are
     * kept. An UnknownHostException is logged and gives false, while other exceptions reach the
     * caller.
     */
    private fun resolveInetAddresses(ipInfo: CdnRecord): Boolean {
        try {
            var addresses: CopyOnWriteArrayList<InetAddress>
            if (isIpv4(ipInfo.ip)) {
                // Builds the address from the literal bytes and the record's host name, with no
                // DNS query.
                val byAddress = InetAddress.getByAddress(ipInfo.host, ipToBytes(ipInfo.ip))
                if (ipInfo.inetAddress == null) {
                    ipInfo.inetAddress = byAddress
                }
                if (ipInfo.inetAddressList != null) return false
                addresses = CopyOnWriteArrayList(listOf(byAddress))
            } else if (isIpv6(ipInfo.ip)) {
                // getByName on an IPv6 literal parses it without a DNS query; the list set below
                // stays empty.
                val byName = InetAddress.getByName(ipInfo.ip)
                if (ipInfo.inetAddress == null) {
                    ipInfo.inetAddress = byName
                }
                if (ipInfo.inetAddressList != null) return false
                addresses = CopyOnWriteArrayList(listOf())
            } else {
                // A host-name record triggers a blocking DNS query, and the results overwrite both
                // address fields.
                val all = InetAddress.getAllByName(ipInfo.ip)
                val list = all?.toList()
                return if (list.isNullOrEmpty()) {
                    false
                } else {
                    ipInfo.inetAddress = list.first()
                    ipInfo.inetAddressList = CopyOnWriteArrayList(list)
                    true
                }

            }
            ipInfo.inetAddressList = addresses
        } catch (e: UnknownHostException) {
            logger.error(TAG, "create inetAddress fail ${ipInfo.ip}")
        }

        return false
    }

    /**
     * A record is usable when isExpiredAfter(1800000) (30 minutes in ms) is false, its port equals
     * the requested one exactly, and its carrier matches ignoring case, with a null carrier mapped
     * by toNonNullString. The unit-set test passes when either side is empty or blank, or both are
     * equal ignoring case.
     */
    private fun isIpUsable(ipMetaInfo: CdnRecord, port: Int, dnUnitSet: String?, carrier: String?): Boolean {
        return !ipMetaInfo.isExpiredAfter(1800000) &&
                port == ipMetaInfo.port &&
                ipMetaInfo.carrier.equals(toNonNullString(carrier), true) &&
                (dnUnitSet.isNullOrEmpty() || ipMetaInfo.dnUnitSet.isNullOrBlank() ||
                        toNonNullString(ipMetaInfo.dnUnitSet).equals(dnUnitSet, true))
    }

    /**
     * Same tests as isIpUsable except that an exact IP match replaces the expiry check; used to
     * skip port copies that already exist.
     */
    private fun matchesIpInfo(ipMetaInfo: CdnRecord, hostIp: String?, port: Int, dnUnitSet: String?, carrier: String?): Boolean {
        return hostIp == ipMetaInfo.ip &&
                port == ipMetaInfo.port &&
                ipMetaInfo.carrier.equals(toNonNullString(carrier), true) &&
                (dnUnitSet.isNullOrEmpty() || ipMetaInfo.dnUnitSet.isNullOrBlank() ||
                        toNonNullString(ipMetaInfo.dnUnitSet).equals(dnUnitSet, true))
    }

    /**
     * Fetches the unit set and IP records for one host in a single server request. The server
     * body's first line is the unit set and each later line is a comma-separated record for
     * parseIpInfo. delayed sleeps one second on the calling thread first, which is ioExecutor in
     * the async path.
     */
    private fun fetchDomainUnitAndIps(
        entity: AddressInfo,
        delayed: Boolean,
        refreshSet: Boolean
    ): Pair<DomainUnitEntity?, List<CdnRecord>>? {
        val carrier = deviceResource.deviceInfo.carrier
        if (delayed) {
            Thread.sleep(1000)
        }
        val path = ServerConstants.Path.dnUnitSetPath()
        val serverHostRequest = ServerHostRequest<Pair<DomainUnitEntity, List<CdnRecord>>>(path, true)
        // A result counts as valid only with a unit entity and at least one record.
        serverHostRequest.resultCheck {
            it?.first != null && !it.second.isNullOrEmpty()
        }
        serverHostRequest.responseParser { serverHostResponse ->
            if (serverHostResponse == null) {
                reportDnsFail(path, entity.host, "ServerHostResponse is null")
            } else if (!serverHostResponse.isSuccess) {
                reportDnsFail(path, entity.host, "ServerHostResponse is null,error is ${serverHostResponse.errorMessage}")
            }
            val result = serverHostResponse?.body?.run {
                val lines = this.lines()
                val checkLines = lines.filter {
                    it.isNotBlank()
                }
                if (checkLines.isEmpty()) {
                    logger.debug(TAG, "body is empty")
                    return@run null
                }
                // lines[0] is used even when it is blank, so a body whose first line is blank but
                // has later records reports a blank unit set.
                val domainUnit = requestDomainUnit(entity.host, lines[0])
                if (domainUnit.dnUnitSet.isNullOrBlank()) {
                    reportDnsFail(path, entity.host, "ret success but unit blank, body is $this")
                }
                val recordLines = ArrayList<String>()
                lines.forEachIndexed { index, line ->
                    if (index > 0) {
                        recordLines.add(line)
                    }
                }
                val records = recordLines.mapNotNull { line ->
                    parseIpInfo(entity.host, toNonNullString(carrier), line, domainUnit.dnUnitSet)
                }
                val finalList = mutableListOf<CdnRecord>()
                records.forEach { record ->
                    if (!getDnsConfig().enableUnitSet) {
                        record.dnUnitSet = DomainUnitManager.defaultDnUnitSet()
                    }
                    finalList.add(record)
                }
                Pair(domainUnit, finalList)
            }
            if(result != null){
                return@responseParser result
            }
            logger.warn(TAG, "response is empty")
            return@responseParser null
        }
        serverHostRequest.addParam("dn", toNonNullString(entity.host))
        serverHostRequest.addParam("region", dnsEnv.region)
        serverHostRequest.addParam("adg", deviceResource.deviceInfo.adg)
        val dnUnitSet = domainUnitManager.queryDnUnitSet(toNonNullString(entity.host))
        // Sends the cached unit set for the host, or the default when none is cached.
        serverHostRequest.addParam("set", if (dnUnitSet.isNullOrEmpty()) DomainUnitManager.defaultDnUnitSet() else dnUnitSet)
        serverHostRequest.addParam("refreshSet", refreshSet.toString())
        val augCountry = dnsConfig.aug
        // aug is sent only when configured and non-empty.
        if (augCountry.isNotEmpty()) {
            serverHostRequest.addParam("aug", augCountry)
        }
        return dnsServiceClient.execute(serverHostRequest)
    }

    private fun resolveAllInetAddresses(all: List<CdnRecord>?) {
        // A null list does nothing; the loop stops at the first record resolveInetAddresses
        // reports as resolved.
        all?.let {
            for (ipInfo in it) {
                if(resolveInetAddresses(ipInfo)){
                    break
                }
            }
        }
    }

    private fun getOrCreateAddressInfo(host: String): AddressInfo {
        val carrier = deviceResource.deviceInfo.carrier
        return getAddressInfo(host)
                ?: AddressInfo(
                        host,
                        DnsType.TYPE_HTTP.value,
                        toNonNullString(carrier)
                )
    }

    /**
     * In sync mode returns true only when lookupIps yields a non-null unit set and a non-empty
     * list. That fails when another refresh of the same key is in flight, when the fetch fails, or
     * when the unit set is blank. In async mode actionBefore and the fetch run on ioExecutor and
     * false is returned at once.
     */
    fun refreshIpList(
        addressInfo: AddressInfo,
        delayed: Boolean,
        isSync: Boolean,
        refreshSet: Boolean,
        actionBefore: () -> Unit = {}
    ): Boolean {

        val lookupTask = {
            val result = lookupIps(addressInfo, delayed, refreshSet)
            result?.first != null && result.second.isNotEmpty()
        }

        if (isSync) {
            actionBefore.invoke()
            return lookupTask.invoke()
        }
        deviceResource.ioExecutor.execute {
            actionBefore.invoke()
            lookupTask.invoke()
        }
        return false
    }

    fun saveDomainUnit(
        host: String,
        currentDnUnit: String,
        ttl: Long, selectedGslbType: String,
        isForce: Boolean
    ): Boolean {
        return domainUnitManager.saveDnUnitSet(host, currentDnUnit, ttl, selectedGslbType, isForce)
    }

    fun refreshHost(host: String, delayed: Boolean, isSync: Boolean, refreshSet: Boolean, actionBefore: () -> Unit = {}): Boolean {
        val addressInfo = getOrCreateAddressInfo(host)
        return refreshIpList(addressInfo, delayed, isSync, refreshSet, actionBefore)
    }

    /**
     * With a cached unit set, answers from cache and refreshes as the state says. Without one, it
     * refreshes on the calling thread first and then reads the cache.
     */
    fun lookup(dnsIndex: DnsIndex): Pair<String?, List<CdnRecord>> {
        val dnsUnitSet = getDnUnitSet(dnsIndex.host)

        return if (dnsUnitSet != null) {
            logger.info(TAG, "dns unit cache hit $this for ${dnsIndex.host}, start lookup from cache")
            val (refreshState, values, afterAction) = lookupCachedIps(dnsIndex, dnsUnitSet)
            when (refreshState) {
                SYNC -> {
                    logger.debug(TAG, "ip list refresh now")
                    // Blocks on a refresh that also asks the server to refresh the unit set, then
                    // reruns the cache lookup; that second run's state and deferred write are
                    // ignored.
                    refreshHost(dnsIndex.host, false, true, true)
                    Pair(dnsUnitSet, lookupCachedIps(dnsIndex, dnsUnitSet).second)
                }
                ASYNC -> {
                    logger.debug(TAG, "ip list async refresh")
                    // The refresh runs in the background after a one-second delay, with
                    // afterAction persisting the pruned list first, while the expired records are
                    // returned now.
                    refreshHost(dnsIndex.host, true, false, false, afterAction)
                    Pair(dnsUnitSet, values)
                }
                else -> Pair(dnsUnitSet, values)
            }
        } else {
            refreshHost(dnsIndex.host, false, true, true)
            logger.info(TAG, "pull dns unit and ip list sync")
            // If the refresh stored no unit set, an empty one is used, which makes isIpUsable
            // accept records of any unit set.
            val dnUnit = getDnUnitSet(dnsIndex.host).orEmpty()
            val list = lookupCachedIps(dnsIndex, dnUnit).second
            Pair(dnUnit, list)
        }
    }

    fun lookupIps(
        currentEntity: AddressInfo,
        delayed: Boolean,
        refreshSet: Boolean
    ): Pair<String?, List<CdnRecord>>? {
        // The same host and carrier key used by the memory cache and by mergeIpList.
        val addressInfoKey = dnsListManager.cacheKey(currentEntity.host, currentEntity.carrier)
        // Concurrent refreshes for the same host and carrier key are dropped: a second caller gets
        // null while one is in flight. The check and the add are one step.
        if (!pendingHosts.add(addressInfoKey)) {
            return null
        }

        try {
            val fetchResult = fetchDomainUnitAndIps(currentEntity, delayed, refreshSet)

            var fetchDomainUnit: String? = null
            var fetchIpList: List<CdnRecord> = emptyList()

            // A null fetch result leaves both caches untouched.
            if (fetchResult != null) {
                fetchDomainUnit = updateDomainUnit(currentEntity, fetchResult.first)
                fetchIpList = mergeIpList(addressInfoKey, currentEntity, fetchResult.second)
            }

            // A non-null result may still carry a null unit set, when the server's unit line was
            // blank.
            return if(fetchResult == null) null else Pair(fetchDomainUnit, fetchIpList)
        } finally {
            // Removed even when the fetch or merge throws, so later refreshes of this key still run.
            pendingHosts.remove(addressInfoKey)
        }
    }

    companion object {
        private const val TAG = "DnsUnionLogic"

        // refresh states returned by the cache lookup
        private const val NONE = 0
        /**
         * No usable cached record; lookup blocks on a refresh.
         */
        private const val SYNC = 1
        /**
         * Cached records were served but all had expired; lookup refreshes in the background.
         */
        private const val ASYNC = 2
    }
}
