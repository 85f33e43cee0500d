/*
 * Holds shop identity fields; shortid is a Long, unlike the string _id.
 */
package com.belrimex.www.zww

data class LiveYqRankShop(
    val _id: String,
    val logo: String,
    val name: String,
    val shortid: Long
)
