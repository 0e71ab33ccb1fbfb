package com.heytap

import com.heytap.common.LogLevel
import com.heytap.common.Logger
import com.heytap.common.device.DeviceInfo
import com.heytap.common.dns.DnsType
import com.heytap.httpdns.DnsCacheNotifier
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.dnsList.DnsIndex
import com.heytap.httpdns.dnsunion.DnsUnionLogic
import com.heytap.httpdns.domainUnit.DomainUnitManager
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.DnsConfig
import com.heytap.httpdns.env.DnsEnv
import com.heytap.httpdns.env.Environment
import com.heytap.httpdns.serverHost.DnsServiceClient
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.sun.net.httpserver.HttpServer
import dnsserver.HttpDnsServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DnsUnionLogicTest {
    private val server = HttpDnsServer(emptyMap())
    private val executor = Executors.newSingleThreadExecutor()
    private val logger = Logger(LogLevel.LEVEL_DEBUG)
    private val env = DnsEnv(Environment.RELEASE, "CN")
    private lateinit var dao: HttpDnsDao

    @Before
    fun setUp() {
        ReflectionHelpers.setStaticField(HttpDnsDao::class.java, "instance", null)
        dao = HttpDnsDao.getInstance(RuntimeEnvironment.getApplication())
        System.setProperty(DnsEnv.SERVER_PROPERTY, server.url)
    }

    @After
    fun tearDown() {
        System.clearProperty(DnsEnv.SERVER_PROPERTY)
        server.close()
        executor.shutdownNow()
    }

    private fun logic(config: DnsConfig = DnsConfig("cn", true)): DnsUnionLogic {
        val app = RuntimeEnvironment.getApplication()
        val resource = DeviceResource(app, logger, app.getSharedPreferences("dns", 0), DeviceInfo(app, logger), executor)
        return DnsUnionLogic(env, config, resource, dao, DnsServiceClient(env, logger), HttpStatHelper())
    }

    /** A server that gives the same body to every request. */
    private fun fixedServer(body: String) = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange ->
            exchange.sendResponseHeaders(200, body.length.toLong())
            exchange.responseBody.use { it.write(body.toByteArray()) }
        }
        start()
        System.setProperty(DnsEnv.SERVER_PROPERTY, "http://${address.hostString}:${address.port}")
    }

    @Test
    fun coldLookupFetchesUnitSetAndAddressesAndServesThemFromCache() {
        val notified = mutableListOf<String>()
        DnsCacheNotifier.register { host, ips -> notified.add("$host $ips") }
        val logic = logic()
        val (unitSet, records) = logic.lookup(DnsIndex("localhost"))
        assertTrue(unitSet!!.startsWith("cn-set"))
        val loopback = records.single { it.ip == "127.0.0.1" }
        assertEquals(80, loopback.port)
        assertEquals(unitSet, loopback.dnUnitSet)
        assertEquals("127.0.0.1", loopback.inetAddress!!.hostAddress)
        assertTrue(notified.single().startsWith("localhost [127.0.0.1"))
        assertEquals(unitSet, dao.queryDomainUnits("localhost").single().dnUnitSet)
        assertTrue(dao.queryAddressInfo("localhost", DnsType.TYPE_HTTP, "")!!.ipList.any { it.ip == "127.0.0.1" })

        server.close()
        assertEquals(unitSet to listOf("127.0.0.1"), logic.lookup(DnsIndex("localhost")).let { it.first to it.second.map { r -> r.ip } })
    }

    @Test
    fun expiredMatchesAreServedAndRefreshedInTheBackground() {
        val logic = logic()
        logic.lookup(DnsIndex("localhost"))
        logic.getAddressInfo("localhost")!!.ipList.forEach { it.expire = System.currentTimeMillis() - 1000 }
        val (_, stale) = logic.lookup(DnsIndex("localhost"))
        assertEquals(listOf("127.0.0.1"), stale.map { it.ip })
        assertTrue(stale.all { it.isExpired() })

        executor.shutdown()
        assertTrue(executor.awaitTermination(10, TimeUnit.SECONDS))
        val refreshed = logic.getAddressInfo("localhost")!!.ipList
        assertTrue(refreshed.isNotEmpty() && refreshed.none { it.isExpired() })
    }

    @Test
    fun shortLinesGetTtl3600AndUnitSetsOffGiveTheDefault() {
        val fixed = fixedServer("set-a\n127.0.0.1\n")
        val logic = logic()
        assertTrue(logic.refreshHost("a.test", false, true, true))
        assertEquals("set-a", logic.getDnUnitSet("a.test"))
        assertEquals(3600L, logic.getAddressInfo("a.test")!!.ipList.single().ttl)
        fixed.stop(0)
        System.setProperty(DnsEnv.SERVER_PROPERTY, server.url)

        val off = logic(DnsConfig("cn", false)).lookup(DnsIndex("localhost", 443))
        assertTrue(off.second.isNotEmpty())
        assertTrue(off.second.all { it.dnUnitSet == DomainUnitManager.defaultDnUnitSet() && it.port == 443 })
    }

    @Test
    fun failedAnswerIsReportedAndGivesNoAddresses() {
        val (unitSet, records) = logic().lookup(DnsIndex("no-such-host.invalid"))
        assertEquals("", unitSet)
        assertTrue(records.isEmpty())
        assertTrue(ShadowLog.getLogsForTag("HttpStatHelper").single().msg.contains("no-such-host.invalid"))

        val logic = logic()
        Thread.currentThread().interrupt()
        runCatching { logic.refreshHost("localhost", true, true, true) }
        assertTrue(logic.refreshHost("localhost", false, true, true))
    }

    @Test
    fun saveDomainUnitKeepsChangedOrForcedUnits() {
        val logic = logic()
        assertTrue(logic.saveDomainUnit("a.test", "u1", 60, "gslb", false))
        assertFalse(logic.saveDomainUnit("a.test", "u1", 60, "gslb", false))
        assertTrue(logic.saveDomainUnit("a.test", "u1", 60, "gslb", true))
        assertTrue(logic.saveDomainUnit("a.test", "u2", 60, "gslb", false))
        assertEquals("u2", logic.getDnUnitSet("a.test"))
        assertEquals(listOf("u2"), dao.queryDomainUnits("a.test").map { it.dnUnitSet })
    }
}
