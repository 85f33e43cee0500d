package com.belrimex.www.zww

/**
 * Same envelope as BaseRe, with data fixed to a non-null LiveYqRankData.
 */
data class LiveYqRankResponse(
    val code: Int,
    val data: LiveYqRankData,
    val errorMessage: String?
)
