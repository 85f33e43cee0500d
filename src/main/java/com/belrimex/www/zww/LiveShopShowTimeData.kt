/*
 * Immutable record of five strings: shop id, short id, name, logo and category.
 */
package com.belrimex.www.zww

data class LiveShopShowTimeData(
    val shopid: String,
    val shortid: String,
    val name: String,
    val logo: String,
    val category: String
)
