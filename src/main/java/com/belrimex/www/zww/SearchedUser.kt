/*
 * Holds one searched user's account, names, images and ids; only friendname may be null, while
 * status and isauth are integers.
 */
package com.belrimex.www.zww

data class SearchedUser(
    val account: String,
    val headpic: String,
    val id: String,
    val shoplogo: String,
    val shopname: String,
    val status: Int,
    val username: String,
    val friendname: String?,
    val isauth: Int
)
