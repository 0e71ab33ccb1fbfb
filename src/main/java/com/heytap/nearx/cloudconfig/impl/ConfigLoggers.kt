/*
 * Config loggers that put the config's id and type before each message. The two subclasses pass no
 * context and fix T to Any.
 */
package com.heytap.nearx.cloudconfig.impl

import android.content.Context
import android.util.Log
import com.heytap.nearx.cloudconfig.api.ConfigLogger
import com.heytap.nearx.cloudconfig.bean.ConfigTrace

/**
 * Writes the message at the given android.util.Log level under the tag, naming the config.
 */
open class ConfigLoggerDefault<T>(context: Context?, private val configTrace: ConfigTrace) : ConfigLogger<T> {
    /**
     * level goes straight to Log.println as the priority, so callers pass android.util.Log
     * constants such as Log.WARN.
     */
    override fun log(message: String, level: Int, tag: String) {
        Log.println(level, tag, "config ${configTrace.configId} (type ${configTrace.configType}): $message")
    }
}

class ConfigLoggerTypeTwo(configTrace: ConfigTrace) : ConfigLoggerDefault<Any>(null, configTrace)

class ConfigLoggerTypeThree(configTrace: ConfigTrace) : ConfigLoggerDefault<Any>(null, configTrace)
