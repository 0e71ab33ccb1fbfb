/*
 * The environments that a DnsEnv can be built for.
 */
package com.heytap.httpdns.env

enum class Environment {
    RELEASE,
    DEV,
    TEST
}
