package com.heytap

import com.heytap.common.bean.CdnRecord
import com.heytap.common.dns.DnsType
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.httpdns.domainUnit.DomainUnitEntity
import com.heytap.httpdns.serverHost.ServerHostInfo
import com.heytap.httpdns.whilteList.DomainWhiteEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class HttpDnsDaoTest {
    private lateinit var dao: HttpDnsDao
    private val http = DnsType.TYPE_HTTP

    @Before
    fun setUp() {
        ReflectionHelpers.setStaticField(HttpDnsDao::class.java, "instance", null)
        dao = HttpDnsDao.getInstance(RuntimeEnvironment.getApplication())
    }

    private fun record(host: String, ip: String, carrier: String = "cmcc", unit: String? = "u1") =
        CdnRecord(host, http.value, 60L, carrier, ip, 80, 5, unit)

    @Test
    fun addressInfoComesBackWithItsRecords() {
        val info = AddressInfo("game.test", http.value, "cmcc")
        info.ipList.addAll(listOf(record("game.test", "10.0.0.1"), record("game.test", "10.0.0.2")))
        dao.insertAddressInfo(info)
        info.ipList.removeAt(1)
        dao.insertAddressInfo(info)

        val stored = dao.queryAddressInfo("game.test", http, "cmcc")!!
        assertEquals("game.test", stored.host)
        assertEquals(listOf("10.0.0.1"), stored.ipList.map { it.ip })
        assertEquals("u1", stored.ipList[0].dnUnitSet)
        assertEquals(80, stored.ipList[0].port)
        assertNull(dao.queryAddressInfo("game.test", http, "cucc"))
    }

    @Test
    fun emptyAugClearsEveryUnitOfTheHost() {
        dao.insertDomainUnit(DomainUnitEntity("set-a", 0L, "game.test", "cn", "adg"))
        dao.insertDomainUnit(DomainUnitEntity("set-b", 0L, "game.test", "in", "adg"))
        dao.insertDomainUnit(DomainUnitEntity("set-c", 0L, "game.test", "cn", "adg"))
        assertEquals(setOf("set-b", "set-c"), dao.queryDomainUnits("game.test").map { it.dnUnitSet }.toSet())

        dao.removeDomainUnit("game.test", "in")
        assertEquals(listOf("set-c"), dao.queryDomainUnits("game.test").map { it.dnUnitSet })
        dao.insertDomainUnit(DomainUnitEntity("set-b", 0L, "game.test", "in", "adg"))
        dao.insertDomainUnit(DomainUnitEntity("set-d", 0L, "game.test", "", "adg"))
        assertEquals(listOf("set-d"), dao.queryDomainUnits("game.test").map { it.dnUnitSet })
        dao.removeDomainUnit("game.test", "")
        assertEquals(emptyList<DomainUnitEntity>(), dao.queryDomainUnits("game.test"))
    }

    @Test
    fun ipInfoIsGroupedAndUpdatedOnlyOnAFullMatch() {
        dao.insertOrReplaceIpInfo(mutableListOf(record("a.test", "10.0.0.1"), record("a.test", "10.0.0.2"),
            record("a.test", "10.0.0.3", "cucc"), record("b.test", "10.0.0.4")))
        val map = dao.queryIpInfoMap(http)
        assertEquals(setOf("a.testcmcc", "a.testcucc", "b.testcmcc"), map.keys)
        assertEquals(2, map["a.testcmcc"]!!.size)

        val changed = record("a.test", "10.0.0.1").apply { failCount = 3; failMsg = "timeout" }
        val otherUnit = record("a.test", "10.0.0.2", unit = "u2").apply { failCount = 7 }
        dao.updateIpInfo(mutableListOf(changed, otherUnit))
        val stored = dao.queryIpInfoList("a.test", http, "cmcc")!!.associateBy { it.ip }
        assertEquals(3, stored.getValue("10.0.0.1").failCount)
        assertEquals("timeout", stored.getValue("10.0.0.1").failMsg)
        assertEquals(0, stored.getValue("10.0.0.2").failCount)

        dao.insertOrReplaceIpInfo(mutableListOf(record("a.test", "10.0.0.9")))
        assertEquals(listOf("10.0.0.9"), dao.queryIpInfoList("a.test", http, "cmcc")!!.map { it.ip })
    }

    @Test
    fun serverHostsAndWhiteListAreReplacedOrAdded() {
        dao.updateServerHostList("dns.test", null, listOf(ServerHostInfo("dns.test", "s1.test"), ServerHostInfo("dns.test", "s2.test")))
        dao.updateServerHostList("dns.test", null, listOf(ServerHostInfo("dns.test", "s3.test")))
        dao.updateServerHostList("other.test", null, listOf(ServerHostInfo("other.test", "s4.test")))
        assertEquals(listOf("s3.test"), dao.queryServerListByHost("dns.test")!!.map { it.host })
        assertEquals(2, dao.queryServerHostList()!!.size)

        dao.updateWhiteDomainList(mutableListOf(DomainWhiteEntity("a.test"), DomainWhiteEntity("b.test")))
        dao.updateWhiteDomainList(mutableListOf(DomainWhiteEntity("c.test")))
        dao.addWhiteList(mutableListOf(DomainWhiteEntity("d.test")))
        assertEquals(listOf("c.test", "d.test"), dao.queryWhiteDomainList().map { it.host })
    }

    @Test
    fun hostWithAQuoteIsStoredAndMatched() {
        val host = "it's.test"
        dao.insertOrReplaceIpInfo(mutableListOf(record(host, "10.0.0.1")))
        dao.updateIpInfo(mutableListOf(record(host, "10.0.0.1").apply { failCount = 2 }))
        assertEquals(2, dao.queryIpInfoList(host, http, "cmcc")!!.single().failCount)
        dao.insertDomainUnit(DomainUnitEntity("set-a", 0L, host, "o'k", "adg"))
        dao.removeDomainUnit(host, "o'k")
        assertEquals(0, dao.queryDomainUnits(host).size)
        dao.updateServerHostList(host, null, listOf(ServerHostInfo(host, "s1.test")))
        dao.updateServerHostList(host, null, listOf(ServerHostInfo(host, "s2.test")))
        assertEquals(listOf("s2.test"), dao.queryServerListByHost(host)!!.map { it.host })
    }
}
