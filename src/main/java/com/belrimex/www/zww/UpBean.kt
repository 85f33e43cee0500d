package com.belrimex.www.zww

/**
 * The data payload is a required non-null AppSetData.
 */
data class UpBean(
    val code: Int,
    val data: AppSetData,
    val errorMessage: String
)
