// Stand-in for the HTTP-DNS server, which can't be had here: the JDK's HTTP server on this
// machine's loopback address at a free port, answering each asked host ("dn") from this machine's
// own resolver, so localhost and the names in /etc/hosts resolve and an unknown name gets 404.
// Point the clients at it with the system property httpdns.server set to its url.
//   /v1/allnet: a line "ip,ttl" for each address; the request must be signed with the app's secret.
//   /v1/dnunit: the host's unit set on the first line, then "ip,ttl,weight,region,adg" lines.
package dnsserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.UnknownHostException
import java.security.MessageDigest

class HttpDnsServer(private val appSecrets: Map<String, String>) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val url: String get() = "http://${server.address.hostString}:${server.address.port}"

    init {
        server.createContext("/v1/allnet") { exchange ->
            answer(exchange) { params ->
                val appId = params["appId"].orEmpty()
                val expected = sha256("$appId|${params["dn"]}|${params["ts"]}|${appSecrets[appId]}")
                if (appSecrets[appId] == null || params["sign"] != expected) {
                    403 to "bad signature"
                } else {
                    200 to resolve(params).joinToString("\n") { "${it.hostAddress},$TTL" }
                }
            }
        }
        server.createContext("/v1/dnunit") { exchange ->
            answer(exchange) { params ->
                val region = params["region"].orEmpty().lowercase()
                val unitSet = "$region-set${Math.floorMod(params["dn"].hashCode(), 4)}"
                200 to (listOf(unitSet) + resolve(params).map { "${it.hostAddress},$TTL,$WEIGHT,$region,${params["adg"]}" })
                    .joinToString("\n")
            }
        }
        server.start()
    }

    override fun close() = server.stop(0)

    private fun resolve(params: Map<String, String>): List<InetAddress> =
        InetAddress.getAllByName(params["dn"] ?: throw UnknownHostException("no dn")).toList()

    private fun answer(exchange: HttpExchange, handler: (Map<String, String>) -> Pair<Int, String>) {
        val params = exchange.requestURI.rawQuery.orEmpty().split("&").filter { it.contains("=") }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "utf-8") }
        val (code, body) = try {
            handler(params)
        } catch (e: UnknownHostException) {
            404 to "unknown host ${params["dn"]}"
        }
        val bytes = body.toByteArray()
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun sha256(text: String) =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    private companion object {
        const val TTL = 600
        const val WEIGHT = 10
    }
}
