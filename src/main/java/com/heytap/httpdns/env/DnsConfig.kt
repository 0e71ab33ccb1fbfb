package com.heytap.httpdns.env

/**
 * aug: the country the unit sets are asked for; enableUnitSet: whether records keep their unit set.
 */
class DnsConfig(val aug: String, val enableUnitSet: Boolean)
