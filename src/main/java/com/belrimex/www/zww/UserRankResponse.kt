package com.belrimex.www.zww

/**
 * Same envelope as BaseRe, with data fixed to a non-null UserRankData.
 */
data class UserRankResponse(
    val code: Int,
    val data: UserRankData,
    val errorMessage: String?
)
