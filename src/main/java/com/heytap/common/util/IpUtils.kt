/*
 * Tells IP literals from host names: IPv4 through a whole-string regex, IPv6 through a character
 * check followed by parsing. The top-level functions forward to the object.
 */
package com.heytap.common.util

import java.net.InetAddress

object IpUtils {
    private val ipv4 = Regex("""((25[0-5]|2[0-4]\d|1\d\d|[1-9]?\d)\.){3}(25[0-5]|2[0-4]\d|1\d\d|[1-9]?\d)""")
    private val ipv6Chars = Regex("""[0-9a-fA-F:.]+""")

    fun isIp(host: String?): Boolean = isIpv4(host) || isIpv6(host)

    fun isIpv4(ip: String?): Boolean = ip != null && ipv4.matches(ip)

    /** Parses only what looks like an IPv6 literal, so no name is ever looked up here. */
    fun isIpv6(ip: String?): Boolean = ip != null && ip.contains(':') && ipv6Chars.matches(ip) &&
        try {
            InetAddress.getByName(ip).address.size == 16
        } catch (e: Exception) {
            false
        }

    fun ipToBytes(ip: String): ByteArray = ip.split(".").map { it.toInt().toByte() }.toByteArray()
}

fun isIpAddress(ip: String?): Boolean = IpUtils.isIp(ip)

fun isIpv4(ip: String?): Boolean = IpUtils.isIpv4(ip)

fun isIpv6(ip: String?): Boolean = IpUtils.isIpv6(ip)

fun ipToBytes(ip: String): ByteArray = IpUtils.ipToBytes(ip)
