/*
 * execute sends a request, sends it once more if it failed and retryOnFail is set, then passes the
 * response to the request's parser and check. send builds a GET url from the configured server,
 * the path and the parameters. It reads the body on 200 or the error stream otherwise, and turns
 * any exception into an unsuccessful response.
 */
package com.heytap.httpdns.serverHost

import com.heytap.common.Logger
import com.heytap.httpdns.env.DnsEnv
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Sends requests to the HTTP-DNS server that [DnsEnv] names, over HTTP GET.
 */
class DnsServiceClient(private val dnsEnv: DnsEnv, private val logger: Logger) {

    /** The parsed answer when the request's check accepts it, else null. */
    fun <T> execute(request: ServerHostRequest<T>): T? {
        var response = send(request)
        // Writing == false means a null response, which comes when no server is set, is never
        // retried.
        if (response?.isSuccess == false && request.retryOnFail) {
            response = send(request)
        }
        // The parser must accept null, because it receives null when no server is set.
        val result = request.parser(response)
        return if (request.check(result)) result else null
    }

    /** Null when no server is set. */
    private fun send(request: ServerHostRequest<*>): ServerHostResponse? {
        val server = dnsEnv.server ?: return null
        // Only the values are URL-encoded. Parameters keep the order they were added in, for
        // example dn=localhost&appId=...
        val query = request.params.entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "utf-8")}" }
        return try {
            val connection = URL("$server${request.path}?$query").openConnection() as HttpURLConnection
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            try {
                val ok = connection.responseCode == HttpURLConnection.HTTP_OK
                // The error stream can be null, and then the failure's text is null.
                val stream = if (ok) connection.inputStream else connection.errorStream
                val text = stream?.bufferedReader()?.use { it.readText() }
                if (ok) ServerHostResponse(true, text, null) else ServerHostResponse(false, null, text)
            } finally {
                // The connection is closed even when reading throws; the catch below then turns
                // the exception into a failed response.
                connection.disconnect()
            }
        } catch (e: Exception) {
            logger.warn(TAG, "request ${request.path} failed: $e")
            ServerHostResponse(false, null, e.toString())
        }
    }

    private companion object {
        const val TAG = "DnsServiceClient"
        /**
         * This limit applies to connect and to read separately, so one send can take about 10
         * seconds, and about 20 with a retry.
         */
        const val TIMEOUT_MS = 5000
    }
}
