/*
 * Holds a single-item response: Bean carries a status code, an error message and one Data record,
 * which nests a list of Content entries, a Shopinfo and a Userid.
 */
package com.belrimex.www.zww

class AtcDetail{
    data class Bean(
        val code: Int,
        val data: Data,
        val errorMessage: String
    )

    data class Data(
        val _id: String,
        val abstract: String,
        val addtime: String,
        val categoryid: String,
        val categoryname: String,
        val content: List<Content>,
        val coverImageHeight: String,
        val coverImageWidth: String,
        val coverpic: String,
        val delstatus: Int,
        val shopid: String,
        val shopinfo: Shopinfo,
        val shortid: Int,
        val taix: Long,
        val title: String,
        val top: Int,
        val userid: Userid,
        val viewnum: Int
    )

    data class Content(
        val content: String,
        val type: String
    )

    data class Shopinfo(
        val logo: String,
        val name: String
    )

    /**
     * Backticks are needed because a dollar sign cannot appear in an unquoted Kotlin property
     * name.
     */
    data class Userid(
        val `$oid`: String
    )
}
