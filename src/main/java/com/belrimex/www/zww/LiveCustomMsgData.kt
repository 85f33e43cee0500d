/*
 * Holds one custom message: user fields, an integer msgType and untyped content.
 */
package com.belrimex.www.zww

data class LiveCustomMsgData(
    val content: Any,
    val headpic: String,
    val msgType: Int,
    val userid: String,
    val username: String,
    val account: String
)
