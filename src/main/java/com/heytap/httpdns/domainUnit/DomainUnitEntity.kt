package com.heytap.httpdns.domainUnit

/**
 * The unit set that the server gave for a host, under the aug and adg that asked for it.
 */
class DomainUnitEntity(
    var dnUnitSet: String = "",
    var expiredTime: Long = 0L,
    var host: String = "",
    var aug: String = "",
    var adg: String = ""
) {
    /**
     * expiredTime, in epoch milliseconds, is left out of the text.
     */
    override fun toString() = "DomainUnitEntity(host=$host, dnUnitSet=$dnUnitSet, aug=$aug, adg=$adg)"
}
