package com.belrimex.www.zww

class YSJSP  {
        data class Bean(
            val code: Int,
            val `data`: Data,
            val errorMessage: String
        )
        data class Data(
            val count: Int,
            val `data`: List<DataX>,
            val page_html: String
        )
        /**
         * Each element of Data.data; setup is a list of money and num pairs, with no ordering
         * enforced here.
         */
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
            val money: Int,
            val num: Int
        )
        /**
         * The backticks let the property carry the literal name "$oid", which a plain Kotlin
         * identifier cannot contain.
         */
        data class Soid(
            val `$oid`: String
        )

}
