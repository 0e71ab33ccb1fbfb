package com.heytap.common.util

fun String?.toNonNullString(): String = this ?: ""

@JvmName("toNonNullStringOf")
fun toNonNullString(value: String?): String = value.toNonNullString()
