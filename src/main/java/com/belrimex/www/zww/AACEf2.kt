package com.belrimex.www.zww

/**
 * Each entry carries its shop details as a nested AACEf3 value.
 */
data class AACEf2(
    val id: String,
    val account: String,
    val newuser: Int,
    val parentuser: String,
    val username: String,
    val headpic: String,
    val num: Int,
    val shopinfo: AACEf3
)
