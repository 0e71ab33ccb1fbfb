package com.heytap.common.util

fun String?.toNonNullString(): String = this ?: ""

/**
 * Both functions compile to the same static toNonNullString(String), so this one needs another JVM
 * name.
 */
@JvmName("toNonNullStringOf")
fun toNonNullString(value: String?): String = value.toNonNullString()

fun currentTime(): Long = System.currentTimeMillis()

/** Shuffles the list in place and gives it back. */
fun <T> shuffleList(list: MutableList<T>): MutableList<T> = list.apply { shuffle() }
