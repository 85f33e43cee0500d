/*
 * Nested immutable data classes model one response: XHBean holds a code, an error message and a
 * Data, and Data holds a list of DataX entries with their prices and counts.
 */
package com.belrimex.www.zww

class MyXH {
    data class XHBean(
        val code: Int,
        val `data`: Data,
        val errorMessage: String
    )

    /**
     * count, offline and online are stored apart from the list, so nothing here makes count equal
     * the list's size.
     */
    data class Data(
        val count: Int,
        val `data`: List<DataX>,
        val offline: Int,
        val online: Int,
        val page_html: String
    )

    data class DataX(
        val addtime: String,
        val basicCount: Int,
        val goodsCategoryId: String,
        val goodsCategoryName: String,
        val goodsCategoryType: Int,
        val id: String,
        val name: String,
        val oldPrice: Float,
        val pic: String,
        val price: Float,
        val salecount: Int,
        val salesvolume: Int,
        val shoplogo: String,
        val shopname: String,
        val shortid: Int,
        val status: Int,
        val stocks: Int,
        val supplyPrice: Float,
        val supplyShopid: String,
        val taix: Long
    )
}
