/*
 * Response envelope with a code, a nullable errorMessage, and Data holding content plus button
 * text and link.
 */
package com.belrimex.www.zww

data class HomeTip(
        val code: Int,
        val data: Data,
        val errorMessage: String?
) {
    data class Data(
            val content: String,
            val buttomtext: String,
            val buttomlink: String
    )
}
