package com.heytap.httpdns.dnsList

/**
 * A host to look up, and the port it will be used with (80 when none).
 */
class DnsIndex(val host: String, val port: Int? = null)
