/*
 * Resolves host names to CDN address records through one shared instance and hands DNS results to
 * callbacks on a background executor. The companion builds that instance in init under a class
 * lock; until init succeeds, lookup and notifyCallback do nothing and lookup returns null. A
 * lookup passes resolveHost's checks, then resolveSub reuses or creates a HostCache for the host,
 * asks it to resolve and drops it once it holds nothing, and each returned record then gets its
 * InetAddress filled in. The companion's globalEnabled and globalCallback are read on every lookup
 * and dispatch.
 */
package com.heytap.httpdns.allnet

import android.content.Context
import com.heytap.common.LogLevel
import com.heytap.common.Logger
import com.heytap.common.device.DeviceInfo
import com.heytap.common.util.IpUtils
import com.heytap.common.util.NumberUtils
import com.heytap.httpdns.DnsResult
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.DnsEnv
import com.heytap.httpdns.env.Environment
import com.heytap.common.bean.CdnRecord
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService

/**
 * Supplies the environment, DAO, device resources and credentials to every HostCache it creates.
 */
class AllnetHttpDnsLogic(
    private val envVariant: DnsEnv,
    private val httpDnsDao: HttpDnsDao,
    val deviceResource: DeviceResource,
    private val allnetDnsConfig: AllnetDnsConfig
) {
    companion object {
        private var region = ""
        private var logTag = "AllnetHttpDnsLogic"
        /**
         * Checked by both resolveHost and resolveSub; when false, lookups return null and
         * computeStatus reports 0.
         */
        private var globalEnabled = true
        private var globalCallback: DnsResultCallback? = null
        private var instance: AllnetHttpDnsLogic? = null
        /**
         * computeStatus yields 1 or 0, and with no instance the null result goes through
         * NumberUtils.orZero.
         */
        fun getStatusValue(): Int = NumberUtils.orZero(instance?.computeStatus())

        fun init(
            context: Context?,
            region: String,
            appId: String,
            appSecret: String,
            executor: ExecutorService
        ): AllnetHttpDnsLogic? {
            // A null context returns null even when an instance was already built by an earlier
            // call.
            if (context == null) {
                return null
            }
            // The outer check skips the lock once an instance exists; the inner check stops two
            // racing callers from each constructing one.
            if (instance == null) {
                synchronized(AllnetHttpDnsLogic::class.java) {
                    if (instance == null) {
                        // Only the call that builds the instance stores its region, so later calls
                        // with other arguments get the first instance unchanged.
                        AllnetHttpDnsLogic.region = region
                        // An appId of "test" turns on verbose logging; any other id logs at
                        // warning level.
                        val logger = Logger(if (appId == "test") LogLevel.LEVEL_VERBOSE else LogLevel.LEVEL_WARNING)
                        instance = AllnetHttpDnsLogic(
                            DnsEnv(Environment.RELEASE, region.uppercase()),
                            HttpDnsDao.getInstance(context),
                            DeviceResource(
                                context,
                                logger,
                                context.getSharedPreferences("allnetHttpDnsInstance", Context.MODE_PRIVATE),
                                DeviceInfo(context, logger),
                                executor
                            ),
                            AllnetDnsConfig(true, region, appId, appSecret)
                        )
                    }
                    return instance
                }
            }
            return instance
        }

        fun lookup(host: String, url: String, ignoreCache: Boolean): List<CdnRecord>? {
            return instance?.resolveHost(host, url, ignoreCache)
        }

        fun notifyCallback(
            callback: DnsResultCallback?,
            url: String,
            ip: String,
            result: DnsResult
        ) {
            instance?.notifyCallback(callback, url, ip, result)
        }
    }

    /**
     * These are read from deviceResource on first use; the init block's log call is what first
     * touches the logger.
     */
    private val mAppContext by lazy { deviceResource.getContext().applicationContext }
    private val logger by lazy { deviceResource.getLogger() }
    private val threadExecutor by lazy { deviceResource.getThreadExecutor() }
    /**
     * Keyed by host name; an entry stays only while its HostCache reports cached data.
     */
    private val subCache = ConcurrentHashMap<String, HostCache>()
    /**
     * Fixed once at construction from the environment; every lookup and callback path checks it
     * first.
     */
    private val ready: Boolean

    // 1 when this instance is enabled and the global switch is on, otherwise 0
    private fun computeStatus() = if (ready) {
        if (globalEnabled) 1 else 0
    } else {
        0
    }

    init {
        // require throws IllegalArgumentException, so an empty appId or appSecret makes the
        // companion's init throw and leaves instance null.
        require(allnetDnsConfig.appId.isNotEmpty()) { "appId cannot be null" }
        require(allnetDnsConfig.appSecret.isNotEmpty()) { "appSecret cannot be null" }
        logger.d(logTag, "init. appId:" + allnetDnsConfig.appId)
        ready = envVariant.isEnabled()
    }


    private fun resolveHost(
        host: String,
        url: String,
        ignoreCache: Boolean
    ): List<CdnRecord>? {
        if (!ready) {
            return null
        }
        if (host.isEmpty()) {
            logger.v(logTag, "ignore empty host. url:$url")
            return null
        }

        if (!globalEnabled) {
            logger.d(logTag, "allnet global disabled. ignore host:$host")
            return null
        }

        if (IpUtils.isIp(host)) {
            logger.v(logTag, "ignore ip. host($host)")
            return null
        }
        // Records are changed in place before being returned; the log line is written only for a
        // non-empty list.
        return resolveSub(host, url, ignoreCache)?.onEach { fillInetAddress(it) }
            ?.also {
                if (NumberUtils.orZero(it.size) > 0) {
                    logger.i(logTag, "lookup ext dns $it")
                }
            }
    }

    /**
     * An IPv4 address is combined with the record's host name from its raw bytes; an IPv6 literal
     * is parsed by getByName; any other address leaves the record's InetAddress fields untouched.
     */
    private fun fillInetAddress(record: CdnRecord) {
        try {
            record.inetAddress = if (IpUtils.isIpv4(record.address)) {
                InetAddress.getByAddress(record.host, IpUtils.ipToBytes(record.address))
                    .apply { record.inetAddressList = CopyOnWriteArrayList(listOf(this)) }
            } else if (IpUtils.isIpv6(record.address)) {
                InetAddress.getByName(record.address)
                    .apply { record.inetAddressList = CopyOnWriteArrayList(listOf(this)) }
            } else {
                return
            }
        } catch (e: UnknownHostException) {
            logger.e(logTag, "create inetAddress fail ${record.address}")
        }
    }

    private fun notifyCallback(
        callback: DnsResultCallback?,
        url: String,
        ip: String,
        result: DnsResult
    ) {
        // Results for a disabled instance or an empty url are dropped, not queued.
        if (!ready) {
            return
        }
        if (url.isEmpty()) {
            return
        }
        dispatchCallback(callback, url, ip, result)
    }

    private fun resolveSub(host: String, url: String, ignoreCache: Boolean): List<CdnRecord>? {
        if (!globalEnabled) {
            return null
        }
        val sub: HostCache
        // get then put is not atomic, so two threads asking for a new host at once may
        // each create a HostCache, and the later put replaces the earlier one.
        val cached = subCache[host]
        if (cached != null) {
            sub = cached
            logger.d(logTag, "get exist sub($host)")
        } else {
            sub = HostCache(host, envVariant, deviceResource, httpDnsDao)
            subCache[host] = sub
            logger.d(logTag, "create sub($host)")
        }
        // Credentials go with every resolve call, not only when the HostCache is created.
        val list = sub.resolve(url, ignoreCache, allnetDnsConfig.appId, allnetDnsConfig.appSecret)
        // drop the sub cache once it no longer holds anything
        if (sub.isInCache().not()) {
            // Releasing before removing means the next lookup for this host builds a fresh
            // HostCache.
            sub.release()
            subCache.remove(host)
            logger.d(logTag, "sub ($host) cache release")
        } else {
            logger.d(logTag, "sub($host) still in the cache")
        }
        return list
    }

    private fun dispatchCallback(
        callback: DnsResultCallback?,
        url: String,
        ip: String,
        result: DnsResult
    ) {
        // One executor task runs the caller's callback first and then the global one, so both see
        // the same result and the caller returns before either runs.
        threadExecutor.execute {
            callback?.onResult(
                mAppContext,
                url,
                ip,
                result.ips,
                result.ttl,
                NumberUtils.orZero(result.from)
            )
            globalCallback?.onResult(
                mAppContext,
                url,
                ip,
                result.ips,
                result.ttl,
                NumberUtils.orZero(result.from)
            )
        }
    }
}
