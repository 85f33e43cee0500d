package com.belrimex.www.zww

/**
 * The data payload is a required non-null AAC.
 */
data class UpBean(
    val code: Int,
    val data: AAC,
    val errorMessage: String
)
