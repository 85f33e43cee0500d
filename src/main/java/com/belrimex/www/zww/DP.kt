/*
 * Nested immutable data classes, where Bean wraps an integer code, an error message and a Data
 * holding two lists.
 */
package com.belrimex.www.zww

class DP {
    data class Bean(val code: Int, val data: Data, val errorMessage: String)
    /**
     * Both lists hold the same My record type.
     */
    data class Data(val manage: List<My>, val my: List<My>)
    data class My(
        val _id: String,
        val identity: Int,
        val paystatus: Int,
        val paytime: Int,
        val shopendtime: String,
        val shopid: String,
        val shoplogo: String,
        val shopname: String,
        val shortid: Int,
        val status: Int
    )
}
