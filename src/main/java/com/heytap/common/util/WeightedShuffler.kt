package com.heytap.common.util

import kotlin.random.Random

object WeightedShuffler {

    /**
     * Reorders the list in place at random, heavier items first more often: each item draws
     * random^(1/weight) and the list is sorted by that draw, largest first. An item without a
     * positive weight goes last.
     */
    fun <T> shuffle(list: MutableList<T>, weight: (T) -> Int) {
        val drawn = list.map { item ->
            val w = weight(item)
            // For example, weight 3 turns a draw of 0.5 into about 0.79, so heavier items tend to
            // rank higher. The -1.0 lies below every possible draw.
            item to if (w > 0) Math.pow(Random.nextDouble(), 1.0 / w) else -1.0
        }
        // Clearing comes only after every weight has been read, so the weight function still sees
        // the full list.
        list.clear()
        list.addAll(drawn.sortedByDescending { it.second }.map { it.first })
    }
}
