// Part of the ORM stand-in (stubs/com/heytap/baselib/database): names the column of a field whose
// column is not named as the field.
package com.heytap.baselib.database.annotation

@Target(AnnotationTarget.FIELD)
annotation class Column(val name: String)
