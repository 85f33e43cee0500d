/*
 * Describes a video-list response as nested data classes: Bean carries a status code, an error
 * message and Data, whose list holds one DataX per entry, and each DataX nests its own Goodsdata
 * and Shopdata.
 */
package com.belrimex.www.zww

class VideoList {
    data class Bean(
        val code: Int,
        val data: Data,
        val errorMessage: String
    )

    data class Data(
        val data: List<DataX>
    )

    /**
     * Only ispraise and iscollection are var, so those two can be changed in place on an existing
     * entry; all other fields are fixed once built.
     */
    data class DataX(
        val _id: String,
        val account: String,
        val addtime: String,
        val commentnum: Int,
        val forwardnum: Int,
        val goodsdata: Goodsdata,
        val isfocus: Int,
        var ispraise: Int,
        val pic: String,
        val praisenum: Int,
        val relevancytype: Int,
        val shopdata: Shopdata,
        val shopid: String,
        val shortid: Int,
        val status: Int,
        val title: String,
        val type: String,
        val userid: String,
        val username: String,
        val video: String,
        var iscollection: Int
    )

    data class Goodsdata(
        val _id: String,
        val name: String,
        val oldPrice: Float,
        val pic: String,
        val price: Float,
        val salecount: Int,
        val shortid: Int,
        val supplystatus: Int,
        val supplyPrice: Float
    )

    data class Shopdata(
            val logo: String,
            val name: String,
            val shortid: Int
    )
}
