package com.heytap.httpdns.env

/**
 * The environment and region that the HTTP-DNS clients serve. The server that they ask is the
 * one that the system property [SERVER_PROPERTY] names, read here alone; without it they are off.
 */
class DnsEnv(val environment: Environment, val region: String) {

    /**
     * The value is read on every access, so setting or clearing the property takes effect at the
     * next request.
     */
    val server: String? get() = System.getProperty(SERVER_PROPERTY)

    /**
     * An empty value counts as unset.
     */
    fun isEnabled(): Boolean = !server.isNullOrEmpty()

    companion object {
        const val SERVER_PROPERTY = "httpdns.server"
    }
}
