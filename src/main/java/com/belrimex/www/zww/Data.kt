/*
 * A single immutable data class groups twenty non-null fields, mostly strings and integers.
 */
package com.belrimex.www.zww

/**
 * lastshop and roles are typed List<Any>, so callers must cast their elements themselves.
 */
data class Data(
    val _id: String,
    val account: String,
    val addDate: String,
    val addtime: String,
    val area: String,
    val birthday: String,
    val channel: String,
    val delstatus: Int,
    val from: Int,
    val headpic: String,
    val imstatus: Int,
    val invitationNum: String,
    val lastshop: List<Any>,
    val lasttime: Int,
    val pocode: String,
    val roles: List<Any>,
    val serviceruid: Int,
    val sex: Int,
    val status: Int,
    val username: String
)
