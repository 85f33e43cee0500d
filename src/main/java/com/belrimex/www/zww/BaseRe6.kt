package com.belrimex.www.zww

/**
 * Same envelope as BaseRe, with data fixed to a non-null DSDS.
 */
data class BaseRe6(
    val code: Int,
    val data: DSDS,
    val errorMessage: String?
)
