package com.belrimex.www.zww

/**
 * Same envelope as BaseRe, with data fixed to a non-null GroupAuthority.
 */
data class GroupAuthorityResponse(
    val code: Int,
    val data: GroupAuthority,
    val errorMessage: String?
)
