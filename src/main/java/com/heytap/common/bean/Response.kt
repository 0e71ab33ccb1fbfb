package com.heytap.common.bean

import com.heytap.ipswitcher.strategy.IpSorter

/**
 * The records that an interceptor chain gives for a request, with their ttl in seconds and the
 * sorter that ordered their addresses.
 */
class Response(val cdnList: MutableList<CdnRecord>, val ttl: Int = 0, val sorter: IpSorter? = null) {

    /**
     * The builder starts from this response's values and holds the same list object, so build()
     * does not copy the records.
     */
    fun newBuilder() = Builder(cdnList, ttl, sorter)

    class Builder(private var cdnList: MutableList<CdnRecord>, private var ttl: Int, private var sorter: IpSorter?) {
        fun ttl(ttl: Int) = apply { this.ttl = ttl }

        fun sorter(sorter: IpSorter) = apply { this.sorter = sorter }

        fun cdnList(cdnList: MutableList<CdnRecord>) = apply { this.cdnList = cdnList }

        fun build() = Response(cdnList, ttl, sorter)
    }
}
