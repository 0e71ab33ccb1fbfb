package com.heytap

import android.util.Log
import com.heytap.common.LogLevel
import com.heytap.common.Logger
import com.heytap.common.bean.CdnRecord
import com.heytap.common.bean.Request
import com.heytap.common.bean.Response
import com.heytap.common.interceptor.Interceptor
import com.heytap.httpdns.env.Environment
import com.heytap.httpdns.env.isDebug
import com.heytap.ipswitcher.IpSwitcherCenter
import com.heytap.ipswitcher.StrategyInterceptor
import com.heytap.ipswitcher.strategy.IpSorter
import com.heytap.nearx.cloudconfig.api.ConfigLogger
import com.heytap.nearx.cloudconfig.bean.ConfigTrace
import com.heytap.nearx.cloudconfig.impl.ConfigLoggerDefault
import com.heytap.nearx.cloudconfig.impl.ConfigLoggerTypeThree
import com.heytap.nearx.cloudconfig.impl.ConfigLoggerTypeTwo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.net.InetAddress
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class StrategyInterceptorTest {
    private val tracked = mutableListOf<String>()
    private val v4 = InetAddress.getByName("10.0.0.1")
    private val v6 = InetAddress.getByName("::1")

    private fun record(ip: String, vararg addresses: InetAddress) =
        CdnRecord("game.test", "cmcc", 1, 60L, "", ip, 443, 10, 0, 0L, "", 0L).apply {
            if (addresses.isNotEmpty()) inetAddressList = CopyOnWriteArrayList(addresses.toList())
        }

    private fun intercept(strategies: Map<String, String>, records: List<CdnRecord>): Response {
        val center = IpSwitcherCenter(strategies) { event, _ -> tracked.add(event) }
        val chain = object : Interceptor.Chain {
            override fun request() = Request(URL("https://game.test/a"))
            override fun proceed(request: Request) = Response(records.toMutableList())
        }
        return StrategyInterceptor(center, Logger(LogLevel.LEVEL_DEBUG)).intercept(chain)
    }

    @Test
    fun matchedStrategySortsAndDropsRecordsWithoutAddresses() {
        val response = intercept(mapOf("game.test" to IpSorter.Factory.IPV6_FIRST),
            listOf(record("10.0.0.1", v4, v6), record("10.0.0.2")))
        assertEquals(100, response.ttl)
        assertEquals(1, response.cdnList.size)
        assertEquals(v6, response.cdnList[0].inetAddress)
        assertEquals(listOf(v6, v4), response.cdnList[0].inetAddressList)
        assertEquals("10.0.0.1", response.cdnList[0].ip)
        assertTrue(tracked.isEmpty())
    }

    @Test
    fun unknownStrategyKeepsOrderAndIsTracked() {
        val response = intercept(emptyMap(), listOf(record("10.0.0.1", v4, v6)))
        assertEquals(120, response.ttl)
        assertEquals(v4, response.cdnList[0].inetAddress)
        assertEquals(listOf("strategy_unknown"), tracked)
    }

    @Test
    fun noUsableRecordsIsAMiss() {
        val strategies = mapOf("game.test" to IpSorter.Factory.IPV4_FIRST)
        assertEquals(120, intercept(strategies, emptyList()).ttl)
        val dropped = intercept(strategies, listOf(record("10.0.0.2")))
        assertEquals(120, dropped.ttl)
        assertTrue(dropped.cdnList.isEmpty())
        assertEquals(listOf("strategy_missed", "strategy_missed"), tracked)
    }

    @Test
    fun configLoggerFactoryPicksLoggerByType() {
        val context = RuntimeEnvironment.getApplication()
        assertTrue(ConfigLogger.factory.create(context, ConfigTrace("c2", 2)) is ConfigLoggerTypeTwo)
        assertTrue(ConfigLogger.factory.create(context, ConfigTrace("c3", 3)) is ConfigLoggerTypeThree)
        val logger = ConfigLogger.factory.create(context, ConfigTrace("c9", 9))
        assertTrue(logger is ConfigLoggerDefault<*>)
        logger.log("loaded", Log.INFO, "cloud")
        val item = ShadowLog.getLogsForTag("cloud").single()
        assertEquals(Log.INFO, item.type)
        assertTrue(item.msg.contains("c9") && item.msg.contains("loaded"))
    }

    @Test
    fun onlyDevAndTestAreDebug() {
        assertTrue(Environment.DEV.isDebug())
        assertTrue(Environment.TEST.isDebug())
        assertFalse(Environment.RELEASE.isDebug())
    }
}
