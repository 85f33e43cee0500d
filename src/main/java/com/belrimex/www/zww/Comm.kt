/*
 * Plain nested data holders with no behaviour of their own: CommBean wraps a Data, whose DataX
 * entries each hold a Commentlist of further DataX entries, so entries can nest to any depth.
 */
package com.belrimex.www.zww

class Comm {
    data class CommBean(
            val code: Int,
            val data: Data,
            val errorMessage: String
    )

    data class Data(
            val data: List<DataX>
    )

    /**
     * Only isforward, mypraise and praisenum are var, so only these three can change on an
     * existing instance.
     */
    data class DataX(
            val _id: String,
            val addtime: Int,
            val commentlist: Commentlist,
            val content: String,
            val headpic: String,
            var isforward: Int,
            val ismy: Int,
            var mypraise: Int,
            var praisenum: Int,
            val times: String,
            val userid: String,
            val username: String
    )

    data class Commentlist(
            val count: Int,
            val data: List<DataX>,
            val page_html: String
    )
}
