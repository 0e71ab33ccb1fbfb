package com.heytap.httpdns.allnet

import com.heytap.common.bean.CdnRecord
import com.heytap.common.dns.DnsType
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.DnsEnv
import com.heytap.httpdns.serverHost.DnsServiceClient
import com.heytap.httpdns.serverHost.ServerConstants
import com.heytap.httpdns.serverHost.ServerHostRequest
import java.security.MessageDigest

/**
 * The addresses of one host that the HTTP-DNS server gave, kept in memory until they expire.
 */
class HostCache(
    private val host: String,
    env: DnsEnv,
    private val deviceResource: DeviceResource,
    @Suppress("unused") private val httpDnsDao: HttpDnsDao
) {
    /**
     * The client reads the server property at each send, so it follows a property change without
     * being rebuilt.
     */
    private val client = DnsServiceClient(env, deviceResource.logger)

    /**
     * The list is replaced whole and never changed in place. Volatile lets isInCache and release
     * on other threads see the latest list.
     */
    @Volatile
    private var records: List<CdnRecord> = emptyList()

    /**
     * The unexpired cached records unless ignoreCache, else the server's answer for the host, asked
     * with the app id and a signature made with the secret; null when the server has no answer.
     */
    fun resolve(url: String, ignoreCache: Boolean, appId: String, appSecret: String): List<CdnRecord>? {
        // The cache counts while any record is unexpired, and then the whole list is returned,
        // expired records included.
        if (!ignoreCache && isInCache()) {
            return records
        }
        // The same millisecond timestamp is sent and signed, so the server can check the signature
        // against the value it receives.
        val timestamp = System.currentTimeMillis().toString()
        // Passing false means a failed request is sent only once.
        val request = ServerHostRequest<List<CdnRecord>>(ServerConstants.Path.allnetPath(), false)
            .resultCheck { !it.isNullOrEmpty() }
            .responseParser { response ->
                // Each line of the answer is "ip,ttl".
                response?.body?.lines()?.filter { it.isNotBlank() }?.map { line ->
                    val fields = line.split(",")
                    // fields[1] is the ttl in seconds, so expire becomes now plus ttl*1000. A line
                    // without a comma, or with a non-numeric ttl, throws inside the parser.
                    CdnRecord(host, DnsType.TYPE_HTTP.value, fields[1].trim().toLong(), deviceResource.deviceInfo.carrier, fields[0].trim())
                }
            }
        request.addParam("dn", host)
        request.addParam("appId", appId)
        request.addParam("ts", timestamp)
        // For appId "a", host "h", ts "1" and secret "s", the SHA-256 of "a|h|1|s" is taken and
        // each byte is written as two lowercase hex digits, 64 characters in all.
        request.addParam("sign", sign(appId, host, timestamp, appSecret))
        // Only an accepted, non-empty answer replaces the records. On null, the old records stay.
        return client.execute(request)?.also { records = it }
    }

    fun isInCache(): Boolean = records.any { !it.isExpired() }

    fun release() {
        records = emptyList()
    }

    /** The hex SHA-256 of the app id, host and timestamp with the secret. */
    private fun sign(appId: String, host: String, timestamp: String, appSecret: String): String =
        MessageDigest.getInstance("SHA-256").digest("$appId|$host|$timestamp|$appSecret".toByteArray())
            .joinToString("") { "%02x".format(it) }
}
