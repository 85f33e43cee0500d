/*
 * Pairs a title and an integer count with an addtime kept as a string, all non-null.
 */
package com.belrimex.www.zww

data class DataX(
    val addtime: String,
    val count: Int,
    val title: String
)
