/*
 * Pairs a title and an icon string with a DataX that may be null.
 */
package com.belrimex.www.zww

data class SubData(
    val data: DataX?,
    val icon: String,
    val title: String
)
