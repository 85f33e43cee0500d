package com.belrimex.www.zww

/**
 * Same envelope as BaseRe, with data fixed to a non-null AACEf.
 */
data class BaseRe5(
    val code: Int,
    val data: AACEf,
    val errorMessage: String?
)
