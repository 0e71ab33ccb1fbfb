package com.heytap.httpdns.serverHost

/**
 * A server host that serves the preset host.
 */
class ServerHostInfo(var presetHost: String = "", var host: String = "")
