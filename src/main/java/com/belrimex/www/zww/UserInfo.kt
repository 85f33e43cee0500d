package com.belrimex.www.zww

/**
 * Response wrapper; `data` is backtick-quoted because Kotlin reserves it as a soft keyword here.
 * Data here resolves to the package-level type, not VideoList.Data.
 */
data class UserInfo(
    val code: Int,
    val `data`: Data,
    val errorMessage: String
)
