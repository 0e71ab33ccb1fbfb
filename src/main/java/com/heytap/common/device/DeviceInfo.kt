package com.heytap.common.device

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import com.heytap.common.Logger

class DeviceInfo(private val context: Context, private val logger: Logger) {

    /** The SIM operator (MCC and MNC), empty without a SIM. */
    val carrier: String
        get() = try {
            (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).simOperator.orEmpty()
        } catch (e: Exception) {
            // Any failure here, such as a missing telephony service, gives an empty carrier
            // instead of throwing. The carrier is part of DnsListManager's cache key.
            logger.warn("DeviceInfo", "no carrier: $e")
            ""
        }

    /** The group that the server places this device in: the device's model. */
    val adg: String
        get() = Build.MODEL.orEmpty()
}
