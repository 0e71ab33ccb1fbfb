// Part of the ORM stand-in, which no registry serves: the database's file name, schema version
// and entity classes, one table each.
package com.heytap.baselib.database

class DbConfig(val name: String, val version: Int, val entityClasses: Array<Class<*>>)
