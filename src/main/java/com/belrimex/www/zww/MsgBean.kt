package com.belrimex.www.zww

/**
 * Wraps a code, a MsgSections payload and an error message, all non-null.
 */
data class MsgBean(
    val code: Int,
    val data: MsgSections,
    val errorMessage: String
)
