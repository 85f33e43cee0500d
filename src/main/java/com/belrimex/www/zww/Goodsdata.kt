/*
 * Groups _id, name, pic, shortid and two Float prices, oldPrice and price, into one immutable
 * value.
 */
package com.belrimex.www.zww

data class Goodsdata(
        val _id: String,
        val name: String,
        val oldPrice: Float,
        val pic: String,
        val price: Float,
        val shortid: Int
)
