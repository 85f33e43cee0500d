/*
 * Nested immutable value classes describing a group: Bean carries a code, an error message and one
 * Data, and Data gathers the group's fields with its master, the current user's own entry, a
 * notice and two paged lists of DataX entries.
 */
package com.belrimex.www.zww

class GroupData {
    /**
     * authority is the only nullable property; every other one must be given when a Data is built.
     */
    data class Data(
        val _id: String,
        val addtime: Int,
        val ismaster: Int,
        val joinverfiry: Int,
        val managerlist: Managerlist,
        val masterinfo: Masterinfo,
        val memberlist: Memberlist,
        val myinfo: Myinfo,
        val name: String,
        val shutup: Int,
        val notice: NoTBean,
        val pic: String,
        val status: Int,
        val type: Int,
        val userid: Userid,
        val usernum: Int,
        val authority :String?
    )

    data class NoTBean(
            val _id: String,
            val content: String

    )

    /**
     * Managerlist and Memberlist have the same fields, so manager and member pages share one
     * shape.
     */
    data class Managerlist(
        val count: Int,
        val `data`: List<DataX>,
        val page_html: String
    )

    data class Masterinfo(
        val _id: String,
        val headpic: String,
        val username: String
    )

    data class Memberlist(
        val count: Int,
        val `data`: List<DataX>,
        val page_html: String
    )

    data class Myinfo(
        val _id: String,
        val closemsg: Int,
        val headpic: String,
        val idtype: Int,
        val istop: Int,
        val username: String
    )

    /**
     * The property name needs backticks because it begins with a dollar sign.
     */
    data class Userid(
        val `$oid`: String
    )

    data class Bean(
        val code: Int,
        val data: Data,
        val errorMessage: String
    )

    data class DataX(
        val _id: String,
        val headpic: String,
        val username: String,
        val account :String
    )
}
