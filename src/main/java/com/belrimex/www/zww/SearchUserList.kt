package com.belrimex.www.zww

/**
 * Wraps a result code, a list of SearchedUser entries and an error message.
 */
data class SearchUserList(
    val code: Int,
    val data: List<SearchedUser>,
    val errorMessage: String
)
