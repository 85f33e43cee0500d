/*
 * Nested data classes describe one response: JLGG holds a code, an error message and Data, whose
 * count, page_html and list of DataX entries each carry a Goodsdata, Setup items and a Soid.
 */
package com.belrimex.www.zww

class JLGGG {

    data class JLGG(
        val code: Int,
        val data: Data,
        val errorMessage: String
    )

    data class Data(
        val count: Int,
        val data: List<DataX>,
        val page_html: String
    )

    data class DataX(
        val _id: String,
        val clienter: Int,
        val endtime: Int,
        val goodsdata: Goodsdata,
        val goodsid: String,
        val numone: Int,
        val salecount: Int,
        val setup: List<Setup>,
        val soid: Soid
    )

    data class Goodsdata(
        val _id: String,
        val name: String,
        val pic: String,
        val price: Float,
        val shortid: Int
    )

    data class Setup(
        val money: Any,
        val num: Int
    )

    /**
     * Backticks are required because $ cannot appear in a plain Kotlin identifier.
     */
    data class Soid(
        val `$oid`: String
    )
}
