package com.belrimex.www.zww

/**
 * Holds a numeric code, a VideoForwardData payload and an error message text.
 */
data class VideoForwardResponse(
    val code: Int,
    val `data`: VideoForwardData,
    val errorMessage: String
)
