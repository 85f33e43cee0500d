/*
 * Models a server response as nested data classes: Bean carries a code, an errorMessage and a Data
 * page, which holds a count, a page_html string and a list of DataX items with price, stock and
 * category fields.
 */
package com.belrimex.www.zww

class JLG {
    data class Data(
        val count: Int,
        val data: List<DataX>,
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
        val shortid: Int,
        val status: Int,
        val stocks: Int,
        val taix: Long
    )

    data class Bean(
        val code: Int,
        val data: Data,
        val errorMessage: String
    )
}
