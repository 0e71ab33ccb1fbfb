/*
 * Holds whether allnet lookup is on, its region and its credentials.
 */
package com.heytap.httpdns.allnet

class AllnetDnsConfig(val enabled: Boolean, val region: String, val appId: String, val appSecret: String)
