/*
 * Shop item record; only _id can be reassigned, and flag defaults to 0.
 */
package com.belrimex.www.zww

data class LiveShopData(
    val type:Int,
    val name:String,
    val shortid:String,
    val pic: String,
    val price:Float,
    var _id: String,
    val flag: Int = 0,
    val content: String
)
