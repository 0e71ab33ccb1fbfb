// Part of the ORM stand-in: the where clause of a query, with ? for each of its arguments.
package com.heytap.baselib.database.param

class QueryParam(val selection: String? = null, val selectionArgs: Array<String>? = null)
