package com.heytap.common

import android.util.Log

/**
 * The levels of [Logger], each with the android.util.Log priority it writes at.
 */
enum class LogLevel(val priority: Int) {
    /**
     * Declared in rising order. Enum comparison uses this order, so a new level must be placed by
     * severity.
     */
    LEVEL_VERBOSE(Log.VERBOSE),
    LEVEL_DEBUG(Log.DEBUG),
    LEVEL_INFO(Log.INFO),
    LEVEL_WARNING(Log.WARN),
    LEVEL_ERROR(Log.ERROR)
}
