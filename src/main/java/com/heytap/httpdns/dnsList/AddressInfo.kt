package com.heytap.httpdns.dnsList

import com.heytap.common.bean.CdnRecord
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The addresses of a host for one dns type and carrier. Only host, dnsType and carrier are
 * stored; the ip list is stored as CdnRecord rows of its own.
 */
class AddressInfo(var host: String = "", var dnsType: Int = 0, var carrier: String = "") {
    /**
     * The list is copy-on-write, so readers can iterate while another thread adds or removes
     * records.
     */
    val ipList: MutableList<CdnRecord> = CopyOnWriteArrayList()
    var latelyIp: CdnRecord? = null

    override fun toString() = "AddressInfo(host=$host, dnsType=$dnsType, carrier=$carrier, ipList=$ipList)"
}
