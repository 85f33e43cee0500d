/*
 * Describes one shop entry: string ids, name, logo and end time, plus integer identity, pay,
 * shortid and status fields, all non-null.
 */
package com.belrimex.www.zww

data class DataSHopBean(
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
