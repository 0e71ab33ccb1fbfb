/*
 * Each public method picks a LogLevel and goes through log, which writes at that level's Log
 * priority only when it is at or above the level given to the constructor. debug, info and warn
 * are aliases that serve callers using longer names.
 */
package com.heytap.common

import android.util.Log

/**
 * Writes through android.util.Log, dropping what is below its level.
 */
class Logger(private val level: LogLevel) {

    fun v(tag: String, msg: String) = log(LogLevel.LEVEL_VERBOSE, tag, msg)

    fun d(tag: String, msg: String) = log(LogLevel.LEVEL_DEBUG, tag, msg)

    fun i(tag: String, msg: String) = log(LogLevel.LEVEL_INFO, tag, msg)

    fun e(tag: String, msg: String) = log(LogLevel.LEVEL_ERROR, tag, msg)

    fun debug(tag: String, msg: String) = d(tag, msg)

    fun info(tag: String, msg: String) = i(tag, msg)

    fun warn(tag: String, msg: String) = log(LogLevel.LEVEL_WARNING, tag, msg)

    /**
     * With a throwable, its stack trace follows the message after a newline.
     */
    fun error(tag: String, msg: String, throwable: Throwable? = null) =
        log(LogLevel.LEVEL_ERROR, tag, if (throwable == null) msg else msg + "\n" + Log.getStackTraceString(throwable))

    private fun log(msgLevel: LogLevel, tag: String, msg: String) {
        // Enums compare by declaration order, so with LEVEL_INFO, info, warn and error are written
        // and v and d are dropped.
        if (msgLevel >= level) {
            Log.println(msgLevel.priority, tag, msg)
        }
    }
}
