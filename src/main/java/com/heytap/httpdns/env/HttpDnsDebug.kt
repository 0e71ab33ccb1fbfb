/*
 * Reports debug mode for the DEV and TEST environments only.
 */
package com.heytap.httpdns.env

fun Environment.isDebug(): Boolean {
    return when (this) {
        Environment.DEV -> true
        Environment.TEST -> true
        else -> false
    }
}
