/*
 * Declares a logger tied to one config trace, plus a shared factory that picks the implementation
 * from the trace's configType.
 */
package com.heytap.nearx.cloudconfig.api

import android.content.Context
import com.heytap.nearx.cloudconfig.bean.ConfigTrace
import com.heytap.nearx.cloudconfig.impl.ConfigLoggerDefault
import com.heytap.nearx.cloudconfig.impl.ConfigLoggerTypeThree
import com.heytap.nearx.cloudconfig.impl.ConfigLoggerTypeTwo

interface ConfigLogger<T> {
    companion object {
        val factory: ConfigLogger.Factory<*> = object : ConfigLogger.Factory<Any> {
            override fun create(context: Context, configTrace: ConfigTrace): ConfigLogger<Any> {
                // Types 2 and 3 get their own loggers; any other value falls back to the default
                // logger, the only one given the Context.
                return when (configTrace.configType) {
                    2 -> ConfigLoggerTypeTwo(configTrace)
                    3 -> ConfigLoggerTypeThree(configTrace)
                    else -> ConfigLoggerDefault(context, configTrace)
                }
            }
        }
    }

    fun log(message: String, level: Int, tag: String)

    interface Factory<T> {

        fun create(context: Context, configTrace: ConfigTrace): ConfigLogger<T>

    }
}
