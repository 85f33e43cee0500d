/*
 * Message record with jump URL, type code and title; id is nullable and defaults to an empty
 * string.
 */
package com.belrimex.www.zww

data class MsgCustomData(
    val jumpUrl: String,
    val msgType:Int,
    val title:String,
    val id:String?=""
)
