package com.heytap

import com.heytap.httpdns.DnsResult
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.allnet.AllnetHttpDnsLogic
import com.heytap.httpdns.allnet.DnsResultCallback
import com.heytap.httpdns.env.DnsEnv
import dnsserver.HttpDnsServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AllnetHttpDnsLogicTest {
    private val server = HttpDnsServer(mapOf("app" to "secret"))
    private val executor = Executors.newSingleThreadExecutor { Runnable -> Thread(Runnable, "dns-executor") }

    @Before
    fun setUp() {
        ReflectionHelpers.setStaticField(AllnetHttpDnsLogic::class.java, "instance", null)
        ReflectionHelpers.setStaticField(HttpDnsDao::class.java, "instance", null)
        System.setProperty(DnsEnv.SERVER_PROPERTY, server.url)
    }

    @After
    fun tearDown() {
        System.clearProperty(DnsEnv.SERVER_PROPERTY)
        server.close()
        executor.shutdownNow()
    }

    private fun init(appId: String = "app", secret: String = "secret") =
        AllnetHttpDnsLogic.init(RuntimeEnvironment.getApplication(), "cn", appId, secret, executor)

    @Test
    fun lookupResolvesThroughTheServerAndIsCached() {
        init()
        val records = AllnetHttpDnsLogic.lookup("localhost", "https://localhost/a", false)!!
        val loopback = records.single { it.ip == "127.0.0.1" }
        assertEquals("127.0.0.1", loopback.inetAddress!!.hostAddress)
        assertEquals(listOf(loopback.inetAddress), loopback.inetAddressList)
        assertEquals(600L, loopback.ttl)
        assertEquals(1, AllnetHttpDnsLogic.getStatusValue())

        server.close()
        assertEquals(records.map { it.ip }, AllnetHttpDnsLogic.lookup("localhost", "https://localhost/a", false)!!.map { it.ip })
        assertNull(AllnetHttpDnsLogic.lookup("localhost", "https://localhost/a", true))
    }

    @Test
    fun unknownHostIpLiteralAndEmptyHostGiveNull() {
        init()
        assertNull(AllnetHttpDnsLogic.lookup("no-such-host.invalid", "https://no-such-host.invalid/", false))
        assertNull(AllnetHttpDnsLogic.lookup("127.0.0.1", "https://127.0.0.1/", false))
        assertNull(AllnetHttpDnsLogic.lookup("", "https:///", false))
    }

    @Test
    fun badArgumentsLeaveNoInstance() {
        assertNull(AllnetHttpDnsLogic.init(null, "cn", "app", "secret", executor))
        for ((appId, secret) in listOf("" to "secret", "app" to "")) {
            try {
                init(appId, secret)
            } catch (expected: IllegalArgumentException) {
            }
            assertEquals(0, AllnetHttpDnsLogic.getStatusValue())
        }
        init("app", "wrong")
        assertNull(AllnetHttpDnsLogic.lookup("localhost", "https://localhost/", false))
    }

    @Test
    fun callbackRunsOnTheExecutorForANonEmptyUrl() {
        init()
        val calls = mutableListOf<String>()
        val callback = DnsResultCallback { _, url, ip, ips, ttl, from ->
            synchronized(calls) { calls.add("${Thread.currentThread().name} $url $ip $ips $ttl $from") }
        }
        AllnetHttpDnsLogic.notifyCallback(callback, "", "127.0.0.1", DnsResult(listOf("127.0.0.1"), 60))
        AllnetHttpDnsLogic.notifyCallback(callback, "https://a.test/", "127.0.0.1", DnsResult(listOf("127.0.0.1"), 60))
        executor.shutdown()
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS))
        assertEquals(listOf("dns-executor https://a.test/ 127.0.0.1 [127.0.0.1] 60 0"), calls)
    }

    @Test
    fun withoutServerTheClientIsNotReady() {
        System.clearProperty(DnsEnv.SERVER_PROPERTY)
        init()
        assertEquals(0, AllnetHttpDnsLogic.getStatusValue())
        assertNull(AllnetHttpDnsLogic.lookup("localhost", "https://localhost/", false))
    }
}
