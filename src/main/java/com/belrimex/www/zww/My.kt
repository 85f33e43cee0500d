/*
 * Record of a shop entry with its payment and status codes; isChecked alone is mutable and
 * defaults to false.
 */
package com.belrimex.www.zww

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
    val status: Int,
    var isChecked: Boolean = false
)
