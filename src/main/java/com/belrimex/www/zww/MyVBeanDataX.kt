/*
 * Holds one list item's string and integer fields plus a Goodsdata value; tags is typed Any, so it
 * accepts a value of any type.
 */
package com.belrimex.www.zww

data class MyVBeanDataX(
    val _id: String,
    val addtime: String,
    val commentnum: Int,
    val forwardnum: Int,
    val goodsdata: Goodsdata,
    val pic: String,
    val praisenum: Int,
    val qiniupic: String,
    val relevancytype: Int,
    val shortid: Int,
    val status: Int,
    val tags: Any,
    val title: String,
    val video: String
)
