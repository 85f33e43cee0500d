/*
 * Groups immutable data classes that describe a shop item's detail response. Bean carries a status
 * code, an error message and a Data payload with name, picture and price. The other nested classes
 * hold delivery, promotion, sales level, shop, SKU and ticket values.
 */
package com.belrimex.www.zww

class ShopDetail {


    data class Bean(
        val code: Int,
        val data: Data,
        val errorMessage: String
    )

    data class Data(
        val name: String,
        val pic: String,
        val price: Float
    )

    data class Content(
        val content: String,
        val type: String
    )

    /**
     * Backticks let the property carry the name $oid, which Kotlin does not accept as a plain
     * identifier.
     */
    data class DeliveryTempId(
        val `$oid`: String
    )

    data class Promotesetup(
        val commission: Int,
        val status: Int,
        val unit: Int
    )

    data class SalesLevel(
        val discounts: Int,
        val discountsRate: Int,
        val name: String,
        val royalty1: Int,
        val royalty2: Int,
        val timeType: Int
    )

    data class Shopid(
        val `$oid`: String
    )

    data class Shopinfo(
        val domain: String,
        val wxid: String
    )

    data class Sku(
        val days: Int,
        val discountPrice: Float,
        val maxPrice: Float,
        val minPrice: Float,
        val name: String,
        val oldPrice: Float,
        val pic: String,
        val price: Float,
        val realPrice: Float,
        val stock: Int,
        val supplyPrice: Float
    )

    data class Ticket(
        val content: String,
        val count: String,
        val name: String
    )

}
