/*
 * Names a config by id and type in its log messages.
 */
package com.heytap.nearx.cloudconfig.bean

class ConfigTrace(val configId: String, val configType: Int)
