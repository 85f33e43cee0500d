/*
 * Nests three data classes that chain together: Bean wraps one Data, and Data holds a count, a
 * page_html string, a verify flag and a list of DataX items.
 */
package com.belrimex.www.zww

class SucaiB {

    data class Bean(
        val code: Int,
        val data: Data,
        val errorMessage: String
    )

    data class Data(
        val count: Int,
        val data: List<DataX>,
        val page_html: String,
        val verify: Boolean
    )

    /**
     * Each DataX item carries id, text, image, user and counter fields.
     */
    data class DataX(
        val _id: String,
        val `abstract`: String,
        val title: String,
        val addtime: String,
        val conversion: Int,
        val copytxt: String,
        val headpic: String,
        val pic: String,
        val sharenum: Int,
        val shops: Int,
        val status: Int,
        val type: Int,
        val userid: String,
        val username: String
    )

}
