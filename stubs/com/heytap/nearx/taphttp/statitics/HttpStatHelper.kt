// Stand-in for the network statistics service, which no registry serves: a stats sink that logs
// what it is told.
package com.heytap.nearx.taphttp.statitics

import android.util.Log

class HttpStatHelper {
    fun reportDnsFail(path: String, host: String, region: String, adg: String, aug: String, errorMsg: String) {
        Log.w("HttpStatHelper", "dns fail path=$path host=$host region=$region adg=$adg aug=$aug: $errorMsg")
    }
}
