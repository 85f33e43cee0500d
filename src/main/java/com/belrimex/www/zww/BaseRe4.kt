package com.belrimex.www.zww

/**
 * Same envelope as BaseRe, with data fixed to a non-null AACE.
 */
data class BaseRe4(
    val code: Int,
    val data: AACE,
    val errorMessage: String?
)
