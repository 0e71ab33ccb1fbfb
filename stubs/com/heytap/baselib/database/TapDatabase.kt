// The ORM stand-in, which no registry serves: a small ORM over Android's own SQLite. Each entity
// class gets a table named as the class, with a column for each field of a plain type (text,
// whole numbers, Boolean), named as the field or as its @Column says; other fields are not stored.
// Rows come back as new instances made by the class's constructor without arguments.
package com.heytap.baselib.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.heytap.baselib.database.annotation.Column
import com.heytap.baselib.database.param.QueryParam
import java.lang.reflect.Field
import java.lang.reflect.Modifier

class TapDatabase(context: Context, private val config: DbConfig) {

    private val helper = object : SQLiteOpenHelper(context, config.name, null, config.version) {
        override fun onCreate(db: SQLiteDatabase) {
            config.entityClasses.distinct().forEach { clazz ->
                val columns = columns(clazz).joinToString("") { ", ${columnName(it)} ${sqlType(it.type)}" }
                db.execSQL("CREATE TABLE IF NOT EXISTS ${clazz.simpleName} (_id INTEGER PRIMARY KEY AUTOINCREMENT$columns)")
            }
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            config.entityClasses.distinct().forEach { db.execSQL("DROP TABLE IF EXISTS ${it.simpleName}") }
            onCreate(db)
        }
    }

    fun <T> query(param: QueryParam, clazz: Class<T>): MutableList<T>? {
        helper.readableDatabase.query(clazz.simpleName, null, param.selection, param.selectionArgs, null, null, null).use { cursor ->
            val rows = mutableListOf<T>()
            while (cursor.moveToNext()) {
                rows.add(read(cursor, clazz))
            }
            return rows
        }
    }

    fun doTransaction(callback: IDbTransactionCallback) {
        val db = helper.writableDatabase
        db.beginTransaction()
        try {
            if (callback.onTransaction(Writer(db))) {
                db.setTransactionSuccessful()
            }
        } finally {
            db.endTransaction()
        }
    }

    private class Writer(private val db: SQLiteDatabase) : ITapDatabase {
        override fun delete(where: String, clazz: Class<*>, vararg whereArgs: String): Int =
            db.delete(clazz.simpleName, where, whereArgs)

        override fun insert(list: List<Any>, type: ITapDatabase.InsertType): List<Long> = list.map { entity ->
            val values = ContentValues()
            columns(entity.javaClass).forEach { field ->
                when (val value = field.get(entity)) {
                    null -> values.putNull(columnName(field))
                    is Boolean -> values.put(columnName(field), value)
                    is Number -> values.put(columnName(field), value.toLong())
                    else -> values.put(columnName(field), value.toString())
                }
            }
            db.insertWithOnConflict(entity.javaClass.simpleName, null, values, SQLiteDatabase.CONFLICT_REPLACE)
        }

        override fun update(values: ContentValues, where: String, clazz: Class<*>): Int =
            db.update(clazz.simpleName, values, where, null)
    }

    private companion object {
        val plainTypes = mapOf<Class<*>, String>(
            String::class.java to "TEXT",
            Int::class.javaPrimitiveType!! to "INTEGER", Int::class.javaObjectType to "INTEGER",
            Long::class.javaPrimitiveType!! to "INTEGER", Long::class.javaObjectType to "INTEGER",
            Boolean::class.javaPrimitiveType!! to "INTEGER", Boolean::class.javaObjectType to "INTEGER"
        )

        fun columns(clazz: Class<*>): List<Field> = clazz.declaredFields
            .filter { !Modifier.isStatic(it.modifiers) && plainTypes.containsKey(it.type) }
            .onEach { it.isAccessible = true }

        fun columnName(field: Field): String = field.getAnnotation(Column::class.java)?.name ?: field.name

        fun sqlType(type: Class<*>): String = plainTypes.getValue(type)

        fun <T> read(cursor: Cursor, clazz: Class<T>): T {
            val entity = clazz.getDeclaredConstructor().newInstance()
            columns(clazz).forEach { field ->
                val index = cursor.getColumnIndex(columnName(field))
                if (index < 0 || cursor.isNull(index)) return@forEach
                field.set(entity, when (field.type) {
                    String::class.java -> cursor.getString(index)
                    Int::class.javaPrimitiveType, Int::class.javaObjectType -> cursor.getInt(index)
                    Long::class.javaPrimitiveType, Long::class.javaObjectType -> cursor.getLong(index)
                    else -> cursor.getInt(index) != 0
                })
            }
            return entity
        }
    }
}
