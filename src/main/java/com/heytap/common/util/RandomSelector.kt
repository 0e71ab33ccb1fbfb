package com.heytap.common.util

/**
 * The choice is uniform and ignores weight; WeightedShuffler orders by weight.
 */
object RandomSelector {
    /** One item of the list at random, null for an empty list. */
    fun <T> select(list: List<T>): T? = list.randomOrNull()
}
