/*
 * Immutable holder for one user's profile fields; it has no logic.
 */
package com.belrimex.www.zww

/**
 * As a data class, equality compares all seven fields.
 */
data class ImData(
    val _id: String,
    val id: String,
    val account: String,
    val headpic: String,
    val imstatus: Int,
    val username: String,
    val usersign: String
)
