package com.heytap.httpdns

import java.util.concurrent.ConcurrentHashMap

/**
 * Loads the entries of a manager; the memory cache is the one level it has.
 */
class CacheLoader<T> {
    private val memCache = MemCache<T>()

    fun memCache() = memCache
}

class MemCache<T> {
    /**
     * Each key holds a whole list, which put replaces at once. The concurrent map lets several
     * threads read and write keys.
     */
    private val entries = ConcurrentHashMap<String, List<T>>()

    /** The entries under the key, empty when there are none. */
    fun get(key: String): List<T> = entries[key] ?: emptyList()

    fun put(key: String, value: List<T>) {
        entries[key] = value
    }

    fun remove(key: String) {
        entries.remove(key)
    }
}
