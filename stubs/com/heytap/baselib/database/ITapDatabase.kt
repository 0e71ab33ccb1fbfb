// Part of the ORM stand-in: the writes that a transaction makes. Where clauses are SQL as the
// caller gives it; values go in as parameters.
package com.heytap.baselib.database

import android.content.ContentValues

interface ITapDatabase {
    /** whereArgs fill the where clause's '?' in order. */
    fun delete(where: String, clazz: Class<*>, vararg whereArgs: String): Int

    /** The new row ids. */
    fun insert(list: List<Any>, type: InsertType): List<Long>

    fun update(values: ContentValues, where: String, clazz: Class<*>): Int

    enum class InsertType {
        TYPE_INSERT_REPLACE_ON_CONFLICT
    }
}
