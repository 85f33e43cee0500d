package com.belrimex.www.zww

/**
 * Wraps a code, a Data2 payload and an error message, all non-null.
 */
data class MsgBean(
    val code: Int,
    val data: Data2,
    val errorMessage: String
)
