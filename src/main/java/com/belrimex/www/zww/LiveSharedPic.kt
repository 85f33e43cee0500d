/*
 * Pairs a result code and error message with one data string.
 */
package com.belrimex.www.zww

data class LiveSharedPic(
    val code: Int,
    val data: String,
    val errorMessage: String
)
