/*
 * The dns type codes that records store; TYPE_HTTP is 1.
 */
package com.heytap.common.dns

enum class DnsType(val value: Int) {
    TYPE_HTTP(1);

    fun value(): Int = value
}
