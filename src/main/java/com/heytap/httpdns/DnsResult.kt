package com.heytap.httpdns

/**
 * What a lookup gave for a url: the addresses, their ttl in seconds, and where they came from.
 */
class DnsResult(val ips: List<String>, val ttl: Long, val from: Int? = null)
