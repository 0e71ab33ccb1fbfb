package com.heytap.httpdns.whilteList

/**
 * A white-listed host.
 */
class DomainWhiteEntity(var host: String = "")
