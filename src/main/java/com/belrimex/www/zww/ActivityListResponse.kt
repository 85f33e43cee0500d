/*
 * Response holder with an integer code, an AtyBean payload and an error message that may be null.
 */
package com.belrimex.www.zww

data class ActivityListResponse(
    val code: Int,
    val data: AtyBean,
    val errorMessage: String?
)
