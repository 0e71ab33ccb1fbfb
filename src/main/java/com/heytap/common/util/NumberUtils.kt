/*
 * Gives 0 for a null Int, and the value otherwise.
 */
package com.heytap.common.util

object NumberUtils {
    fun orZero(value: Int?): Int = value ?: 0
}
