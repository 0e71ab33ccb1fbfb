package com.heytap.httpdns.serverHost

/**
 * A request to the HTTP-DNS server: its path and parameters, how its answer is parsed and
 * checked, and whether a failed answer is asked for once more.
 */
class ServerHostRequest<T>(val path: String, val retryOnFail: Boolean) {
    /**
     * Parameters keep the order they were added. Adding a name again replaces its value but keeps
     * its first position.
     */
    val params = linkedMapOf<String, String>()
    /**
     * By default any non-null result passes. The default parser always returns null, though, so a
     * request without responseParser never yields a result.
     */
    internal var check: (T?) -> Boolean = { it != null }
    internal var parser: (ServerHostResponse?) -> T? = { null }

    fun resultCheck(check: (T?) -> Boolean): ServerHostRequest<T> = apply { this.check = check }

    fun responseParser(parser: (ServerHostResponse?) -> T?): ServerHostRequest<T> = apply { this.parser = parser }

    fun addParam(name: String, value: String) {
        params[name] = value
    }
}
