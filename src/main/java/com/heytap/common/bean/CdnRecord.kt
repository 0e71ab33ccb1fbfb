package com.heytap.common.bean

import com.heytap.baselib.database.annotation.Column
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * One address of a host as the HTTP-DNS server gave it. A record made without an expire time
 * expires ttl seconds after it is made; the resolved addresses are not stored.
 */
class CdnRecord(
    var host: String = "",
    var carrier: String = "",
    var dnsType: Int = 0,
    var ttl: Long = 0,
    var area: String = "",
    var ip: String = "",
    var port: Int = 0,
    var weight: Int = 0,
    var failCount: Int = 0,
    var failTime: Long = 0,
    var failMsg: String = "",
    var expire: Long = System.currentTimeMillis() + ttl * 1000,
    var inetAddress: InetAddress? = null,
    var inetAddressList: CopyOnWriteArrayList<InetAddress>? = null,
    @Column("dn_unit_set") var dnUnitSet: String? = null
) {
    var priority: Int = 0
    var timestamp: Long = System.currentTimeMillis()
    var tag: String = ""

    /**
     * Area, fail count, fail time and fail message get empty values here. priority, timestamp and
     * tag are not primary parameters, so they are set in the body after the primary constructor
     * has run.
     */
    constructor(
        host: String,
        dnsType: Int,
        ttl: Long,
        carrier: String,
        ip: String,
        port: Int = 0,
        weight: Int = 0,
        dnUnitSet: String? = null,
        priority: Int = 0,
        timestamp: Long = System.currentTimeMillis(),
        tag: String = "",
        expire: Long = System.currentTimeMillis() + ttl * 1000,
        inetAddress: InetAddress? = null,
        inetAddressList: CopyOnWriteArrayList<InetAddress>? = null
    ) : this(host, carrier, dnsType, ttl, "", ip, port, weight, 0, 0, "", expire, inetAddress, inetAddressList, dnUnitSet) {
        this.priority = priority
        this.timestamp = timestamp
        this.tag = tag
    }

    /** The IP, under the name that AllnetHttpDnsLogic reads. */
    val address: String get() = ip

    /**
     * With ttl 60 and no expire given, a record made at time T gets expire T + 60000 ms and counts
     * as expired from just after that.
     */
    fun isExpired(): Boolean = isExpiredAfter()

    /**
     * True when expire plus ms is before now. With ms 5000, a record counts as expired only 5 s
     * after its expire time; a negative ms asks whether it expires within that span.
     */
    fun isExpiredAfter(ms: Long = 0): Boolean = expire + ms < System.currentTimeMillis()

    override fun toString(): String =
        "CdnRecord(host=$host, ip=$ip, port=$port, carrier=$carrier, dnsType=$dnsType, ttl=$ttl, weight=$weight, dnUnitSet=$dnUnitSet, expire=$expire)"
}
