/*
 * Request paths, each appended to the server's base url.
 */
package com.heytap.httpdns.serverHost

object ServerConstants {
    object Path {
        fun dnUnitSetPath() = "/v1/dnunit"

        fun allnetPath() = "/v1/allnet"
    }
}
