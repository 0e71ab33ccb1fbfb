// Part of the ORM stand-in: the work of one transaction, committed when it returns true.
package com.heytap.baselib.database

interface IDbTransactionCallback {
    fun onTransaction(db: ITapDatabase): Boolean
}
