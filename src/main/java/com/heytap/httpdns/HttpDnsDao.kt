/*
 * Stores HTTP DNS data in one local SQLite database through TapDatabase: address records and the
 * CDN IP records under them, domain units, server hosts grouped by preset host, and a domain white
 * list. The single HttpDnsDao instance opens the database lazily, and the file name comes from the
 * suffix given on the first getInstance call. Writes run as transaction callbacks that first
 * delete the rows sharing the new data's key and then insert with replace on conflict. Reads use
 * bound selection arguments. Each public method catches Exception and logs a warning, so database
 * errors reach callers only as an empty list, a null or an unchanged table.
 */
package com.heytap.httpdns

import com.heytap.common.bean.CdnRecord
import android.content.ContentValues
import android.content.Context
import com.heytap.common.Logger
import com.heytap.common.dns.DnsType
import com.heytap.common.util.toNonNullString
import com.heytap.baselib.database.DbConfig
import com.heytap.baselib.database.IDbTransactionCallback
import com.heytap.baselib.database.ITapDatabase
import com.heytap.baselib.database.TapDatabase
import com.heytap.baselib.database.param.QueryParam
import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.httpdns.domainUnit.DomainUnitEntity
import com.heytap.httpdns.serverHost.ServerHostInfo
import com.heytap.httpdns.whilteList.DomainWhiteEntity

/**
 * The constructor is private, so instances come only from getInstance.
 */
class HttpDnsDao private constructor(val context: Context, private val logger: Logger?, private var dbSuffix: String?) {

    /**
     * For each record it deletes the stored rows with the same host, carrier and dnsType, then
     * inserts the whole list. All deletes run before the insert, so two records that share a key,
     * such as two IPs for host h, carrier c and type 4, are both kept.
     */
    internal class IpInfoListTransaction(private val ipList: MutableList<CdnRecord>) :
        IDbTransactionCallback {
        override fun onTransaction(db: ITapDatabase): Boolean {
            ipList.forEach {
                db.delete(
                    "host = '${it.host.sqlEscaped()}' AND carrier = '${it.carrier.sqlEscaped()}' AND dnsType = '${it.dnsType}'",
                    CdnRecord::class.java
                )
            }
            db.insert(ipList, ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
            return true
        }
    }

    /**
     * Replaces the server hosts stored for presetHost.
     */
    internal class ServerHostListTransaction(
        private val presetHost: String,
        private val hostList: List<ServerHostInfo>,
        @Suppress("unused") private val suffix: String?
    ) : IDbTransactionCallback {
        override fun onTransaction(db: ITapDatabase): Boolean {
            // presetHost is bound as an argument; the entries in hostList are inserted as given,
            // and their own presetHost is not checked against it.
            db.delete("presetHost = ?", ServerHostInfo::class.java, presetHost)
            db.insert(hostList, ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
            return true
        }
    }

    /**
     * Replaces the whole white list.
     */
    internal class WhiteDomainListTransaction(private val dnList: MutableList<DomainWhiteEntity>) :
        IDbTransactionCallback {
        override fun onTransaction(db: ITapDatabase): Boolean {
            // The condition 1 = 1 matches every row, so the table is emptied and then refilled
            // through AddWhiteListTransaction on the same db handle. An empty dnList leaves the
            // table empty.
            db.delete("1 = 1", DomainWhiteEntity::class.java)
            return AddWhiteListTransaction(dnList).onTransaction(db)
        }
    }

    /**
     * Adds to the white list.
     */
    internal class AddWhiteListTransaction(private val dnList: MutableList<DomainWhiteEntity>) :
        IDbTransactionCallback {
        override fun onTransaction(db: ITapDatabase): Boolean {
            // Replace on conflict lets an entry that clashes with a stored one overwrite it
            // instead of failing the insert.
            db.insert(dnList, ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
            return true
        }
    }

    internal class AddressInfoTransaction(private val addressInfo: AddressInfo) :
        IDbTransactionCallback {
        /**
         * The address row and all CdnRecord rows under the address's host, carrier and dnsType are
         * replaced, so the stored IPs for that key become exactly addressInfo.ipList. The records'
         * own keys are not checked against the address.
         */
        override fun onTransaction(db: ITapDatabase): Boolean {
            //卸载保存数据的type、ISP类型，避免重复插入
            db.delete(
                "host = '${addressInfo.host.sqlEscaped()}' AND carrier = '${addressInfo.carrier.sqlEscaped()}' AND dnsType = '${addressInfo.dnsType}'",
                AddressInfo::class.java
            )
            db.insert(listOf(addressInfo), ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)

            //卸载保存数据的type、ISP类型，避免重复插入
            db.delete(
                "host = '${addressInfo.host.sqlEscaped()}' AND carrier = '${addressInfo.carrier.sqlEscaped()}' AND dnsType = '${addressInfo.dnsType}'",
                CdnRecord::class.java
            )
            db.insert(addressInfo.ipList, ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
            return true
        }
    }

    /**
     * The database is built on first access, at version 1, with five entity classes. Every method
     * reaches it inside a try block, so a failure to open it is logged like any other query error.
     */
    val database: TapDatabase by lazy { TapDatabase(context, DbConfig(dbName, 1, arrayOf(
        DomainUnitEntity::class.java,
        DomainWhiteEntity::class.java,
        ServerHostInfo::class.java,
        CdnRecord::class.java,
        AddressInfo::class.java
    ))) }

    /**
     * A null or empty suffix gives net_okhttp_v2.db, and a suffix of abc gives
     * net_okhttp_v2_abc.db. The default of "" in getInstance therefore selects the base name.
     */
    private val dbName by lazy { if (dbSuffix.isNullOrEmpty()) "net_okhttp_v2.db" else "net_okhttp_v2_$dbSuffix.db" }

    companion object {
        /**
         * Volatile makes the double-checked locking in getInstance publish a fully built instance
         * to other threads.
         */
        @Volatile
        private var instance: HttpDnsDao? = null

        /**
         * Only the first call's context, logger and dbSuffix are used. Later calls return that
         * same instance whatever arguments they pass.
         */
        fun getInstance(context: Context, logger: Logger? = null, dbSuffix: String? = "", appIdSuffix: String = ""): HttpDnsDao {
            if (instance == null) {
                synchronized(HttpDnsDao::class.java) {
                    if (instance == null) {
                        instance = HttpDnsDao(context, logger, dbSuffix)
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * Takes the first matching address row and swaps its ipList contents for the CdnRecord rows
     * read by queryIpInfoList. Any exception makes the result null.
     */
    fun queryAddressInfo(
        host: String,
        dnsType: DnsType,
        carrier: String
    ): AddressInfo? {

        var addressInfo: AddressInfo? = null
        try {
            addressInfo = database.query(
                QueryParam(
                    selection = "host = ? AND dnsType = ? AND carrier = ?",
                    selectionArgs = arrayOf(host, dnsType.value().toString(), carrier)
                ),
                AddressInfo::class.java
            )?.firstOrNull()

            val queryIpInfoList = queryIpInfoList(host, dnsType, carrier)
            // queryIpInfoList catches its own errors and returns null. In that case, or when the
            // query returns null, the ipList loaded with the address is kept.
            addressInfo?.ipList?.apply {
                queryIpInfoList?.let {
                    this.clear()
                    this.addAll(it)
                }
            }
        } catch (e: Exception) {
            logger?.warn("HttpDnsDao", "queryAddressInfoList sqlite error")
            addressInfo = null
        }
        return addressInfo
    }

    /**
     * Returns an empty list when the query yields null or throws.
     */
    fun queryDomainUnits(host: String
    ): List<DomainUnitEntity> {
        var dnUnitSet: List<DomainUnitEntity> = emptyList()
        try {
            dnUnitSet = database.query(
                QueryParam(
                    selection = "host = ?",
                    selectionArgs = arrayOf(host)
                ),
                DomainUnitEntity::class.java
            ) ?: emptyList()
        } catch (e: Exception) {
            logger?.warn("HttpDnsDao", "getDnUnitSet sqlite error")
        }
        return dnUnitSet
    }

    /**
     * Groups the CdnRecords of one dnsType under host followed directly by carrier; for example,
     * host a.com and carrier cmcc give the key a.comcmcc. If an error happens partway through, the
     * map may be only partly filled.
     */
    fun queryIpInfoMap(dnsType: DnsType) = mutableMapOf<String, MutableList<CdnRecord>>().apply {
        try {
            database.query(
                QueryParam(
                    selection = "dnsType = ?",
                    selectionArgs = arrayOf(dnsType.value().toString())
                ),
                CdnRecord::class.java
            )?.forEach {
                val key = "${it.host}${it.carrier}"
                // The list for a key is created when its first record is seen.
                this[key] = this[key] ?: mutableListOf()
                this[key]?.add(it)
            }
        } catch (e: Exception) {
            logger?.warn("HttpDnsDao", "queryIpInfoByType sqlite error")
        }
    }

    /**
     * Delegates to AddressInfoTransaction; a failure is only logged, and the caller is not told.
     */
    fun insertAddressInfo(addressInfo: AddressInfo) {
        try {
            database.doTransaction(
                AddressInfoTransaction(
                    addressInfo = addressInfo
                )
            )
        } catch (e: Exception) {
            logger?.warn("HttpDnsDao", "updateAddressInfos sqlite error")
        }
    }


    fun insertDomainUnit(setInfo: DomainUnitEntity) {
        try {
            val host = setInfo.host
            database.doTransaction(object : IDbTransactionCallback {
                override fun onTransaction(db: ITapDatabase): Boolean {
                    // When aug, after toNonNullString, is empty, every unit of the host is
                    // deleted; otherwise only the unit with that aug is deleted. For example, host
                    // x with aug "" deletes all rows where host is x before the insert.
                    val delRet = db.delete(
                        if (setInfo.aug.toNonNullString().isEmpty()) "host = '${host.sqlEscaped()}'" else "host='${host.sqlEscaped()}' and aug='${setInfo.aug.sqlEscaped()}'",
                        DomainUnitEntity::class.java
                    )
                    val insertRet = db.insert(
                        listOf(setInfo),
                        ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT
                    )
                    // Logs the number of deleted rows and the first insert result.
                    logger?.debug("HttpDnsDao", "updateDnUnitSet del $setInfo: $delRet and insertRet:${insertRet?.firstOrNull()}")
                    return true
                }
            })
        } catch (e: Exception) {
            logger?.warn("HttpDnsDao", "updateDnUnitSet sqlite error")
        }
    }

    /**
     * The same rule as insertDomainUnit applies: an empty aug clears all units for the host.
     */
    fun removeDomainUnit(host: String, aug: String) {
        try {
            database.doTransaction(object : IDbTransactionCallback {
                override fun onTransaction(db: ITapDatabase): Boolean {
                    // This path only deletes and inserts nothing, using the same choice of scope
                    // as insertDomainUnit.
                    val delRet = db.delete(
                        if (aug.toNonNullString().isEmpty()) "host = '${host.sqlEscaped()}'" else "host='${host.sqlEscaped()}' and aug='${aug.sqlEscaped()}'",
                        DomainUnitEntity::class.java
                    )
                    logger?.debug("HttpDnsDao", "updateDnUnitSet del $host: $delRet")
                    return true
                }
            })
        } catch (e: Exception) {
            logger?.warn("HttpDnsDao", "clearDnUnitSet sqlite error")
        }
    }

    /**
     * Replaces every server host stored under presetHost with list in a single transaction.
     */
    fun updateServerHostList(presetHost: String, suffix: String?, list: List<ServerHostInfo>) {
        try {
            database.doTransaction(
                ServerHostListTransaction(
                    presetHost = presetHost,
                    hostList = list,
                    suffix = suffix
                )
            )
        } catch (e: Exception) {
            logger?.warn("HttpDnsDao", "updateServerHostList sqlite error")
        }

    }

    /**
     * Replaces the whole white list, unlike addWhiteList, which keeps existing entries.
     */
    fun updateWhiteDomainList(dnList: MutableList<DomainWhiteEntity>) {
        try {
            database.doTransaction(
                WhiteDomainListTransaction(
                    dnList = dnList
                )
            )
        } catch (e: Exception) {
            logger?.warn("HttpDnsDao", "updateWhiteDomainList sqlite error")
        }
    }

    /**
     * Runs with a default QueryParam and falls back to an empty list on null or an error.
     */
    fun queryWhiteDomainList(): List<DomainWhiteEntity> {
        var whiteDomainList: List<DomainWhiteEntity> = emptyList()
        try {
            whiteDomainList = database.query(QueryParam(), DomainWhiteEntity::class.java) ?: emptyList()
        } catch (e: Exception) {
            logger?.warn("HttpDnsDao", "getWhiteDomainList sqlite error")
        }
        return whiteDomainList
    }

    /**
     * Unlike queryDomainUnits, this returns null on failure, so callers must handle null.
     */
    fun queryServerListByHost(host: String): List<ServerHostInfo>? {
        var serverHostList: List<ServerHostInfo>? = null
        try {
            serverHostList = database.query(
                QueryParam(
                    selection = "presetHost = ?",
                    selectionArgs = arrayOf(host)
                ),
                ServerHostInfo::class.java
            )
        } catch (e: Exception) {
            logger?.warn("HttpDnsDao", "queryServerListByHost sqlite error")
        }
        return serverHostList
    }

    /**
     * Returns null on failure or when the query yields null. queryAddressInfo relies on this to
     * keep its loaded ipList.
     */
    fun queryIpInfoList(host: String, dnsType: DnsType, carrier: String): MutableList<CdnRecord>? {
        var cdnList: MutableList<CdnRecord>? = null
        try {
            cdnList = database.query(
                QueryParam(
                    selection = "host = ? AND dnsType = ? AND carrier = ?",
                    selectionArgs = arrayOf(host, dnsType.value().toString(), carrier)
                ),
                CdnRecord::class.java
            )
        } catch (e: Exception) {
            logger?.warn("HttpDnsDao", "queryIpInfoList sqlite error")
        }
        return cdnList
    }


    /**
     * Inserts with replace on conflict and does not clear the table first.
     */
    fun addWhiteList(dnList: MutableList<DomainWhiteEntity>) {
        try {
            database.doTransaction(
                AddWhiteListTransaction(
                    dnList = dnList
                )
            )
        } catch (e: Exception) {
            logger?.warn("HttpDnsDao", "addWhiteList sqlite error")
        }
    }


    /**
     * Returns null if the query fails.
     */
    fun queryServerHostList(): MutableList<ServerHostInfo>? {
        var serverHostList: MutableList<ServerHostInfo>? = null
        try {
            serverHostList = database.query(QueryParam(), ServerHostInfo::class.java)
        } catch (e: Exception) {
            logger?.warn("HttpDnsDao", "queryServerHostList sqlite error")
        }
        return serverHostList
    }

    /**
     * Uses IpInfoListTransaction, so stored rows under each record's host, carrier and dnsType are
     * dropped before the list is inserted.
     */
    fun insertOrReplaceIpInfo(ipList: MutableList<CdnRecord>) {
        try {
            database.doTransaction(
                IpInfoListTransaction(
                    ipList = ipList
                )
            )
        } catch (e: Exception) {
            logger?.warn("HttpDnsDao", "insertOrReplaceIpInfo sqlite error")
        }
    }

    /**
     * Changes only failCount, failTime and failMsg on the row matching all six key columns. A
     * record with no matching row changes nothing and is not inserted.
     */
    fun updateIpInfo(ipList: MutableList<CdnRecord>) {
        try {
            database.doTransaction(object : IDbTransactionCallback {
                override fun onTransaction(db: ITapDatabase): Boolean {
                    ipList.forEach { ipInfo ->
                        val contentValues = ContentValues().apply {
                            put("failCount", ipInfo.failCount)
                            put("failTime", ipInfo.failTime)
                            put("failMsg", ipInfo.failMsg)
                        }
                        val result = db.update(
                            contentValues,
                            "host = '${ipInfo.host.sqlEscaped()}' AND carrier = '${ipInfo.carrier.sqlEscaped()}' AND dnsType = '${ipInfo.dnsType}' AND ip = '${ipInfo.ip.sqlEscaped()}' AND port = '${ipInfo.port}' AND dn_unit_set = '${ipInfo.dnUnitSet.sqlEscaped()}'",
                            CdnRecord::class.java
                        )
                        // Logs each record and its update result at warn level, including when the
                        // update succeeds.
                        logger?.warn(
                            "HttpDnsDao",
                            "updateIpInfo $ipInfo result $result"
                        )
                    }
                    return true
                }
            })

        } catch (e: Exception) {
            logger?.warn("HttpDnsDao", "updateIpInfo sqlite error")
        }
    }

}

// Escapes single quotes so the value can sit inside an SQL string literal.
private fun Any?.sqlEscaped(): String = toString().replace("'", "''")
