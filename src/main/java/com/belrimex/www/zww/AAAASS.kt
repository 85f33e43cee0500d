package com.belrimex.www.zww

/**
 * Holds a numeric code, a Data5 payload and an error message text.
 */
data class AAAASS(
    val code: Int,
    val `data`: Data5,
    val errorMessage: String
)
