// Stand-in for the client-id helper, which no registry serves: the device's IMEI, read from
// TelephonyManager, empty when there is none.
package com.heytap.baselib.utils

import android.content.Context
import android.telephony.TelephonyManager

object ClientIdUtils {
    fun getClientId(context: Context): String = try {
        (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).imei ?: ""
    } catch (e: SecurityException) {
        ""
    }
}
