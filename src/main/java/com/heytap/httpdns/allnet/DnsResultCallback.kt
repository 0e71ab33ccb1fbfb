/*
 * Receives one lookup's result for a url: the chosen ip, all ips, ttl and source.
 */
package com.heytap.httpdns.allnet

import android.content.Context

fun interface DnsResultCallback {
    fun onResult(context: Context, url: String, ip: String, ips: List<String>, ttl: Long, from: Int)
}
