package com.belrimex.www.zww

/**
 * Each entry carries its shop details as a nested LiveYqRankShop value.
 */
data class LiveYqRankUser(
    val id: String,
    val account: String,
    val newuser: Int,
    val parentuser: String,
    val username: String,
    val headpic: String,
    val num: Int,
    val shopinfo: LiveYqRankShop
)
