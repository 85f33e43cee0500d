/*
 * Nested immutable data classes describing an account record. Bean wraps a status code, an error
 * message and a Data payload. Data holds the account's profile fields plus five nested value
 * types: area, last shop, servicer id and two groups of wx-prefixed fields. No class has logic of
 * its own; as data classes, each gets structural equals, hashCode, toString and copy from Kotlin.
 */
package com.belrimex.www.zww

/**
 * AccountInfo holds no state and only namespaces the nested classes, so they are referenced as
 * AccountInfo.Bean and so on.
 */
class AccountInfo {
    /**
     * All properties are non-null val, so every instance has code, data and errorMessage set, and
     * equality compares all three.
     */
    data class Bean(
        val code: Int,
        val `data`: Data,
        val errorMessage: String
    )

    /**
     * Flags such as delstatus and status are plain Int with no range check, and roles is
     * List<Any>, so its element type is unchecked.
     */
    data class Data(
        val _id: String,
        val account: String,
        val addDate: String,
        val addtime: String,
        val appOpenid: String,
        val area: AreaBean,
        val birthday: String,
        val channel: String,
        val delstatus: Int,
        val friendsetup: Int,
        val from: Int,
        val hasstore: Int,
        val headpic: String,
        val imstatus: Int,
        val invitationNum: String,
        val isservicer: Int,
        val lastshop: Lastshop,
        val lasttime: Int,
        val managerShopid: String,
        val pocode: String,
        val roles: List<Any>,
        val serviceruid: Serviceruid,
        val sex: Int,
        val status: Int,
        val username: String,
        val webOpenid: String,
        val wxappOpenid: String,
        val wxdetail: Wxdetail,
        val wxinfo: Wxinfo
    )

    data class AreaBean(
        val areaname: List<String>,
        val city: Int,
        val country: Int,
        val province: Int
    )

    data class Lastshop(
        val _id: String,
        val name: String,
        val paystatus: Int,
        val shortid: Int
    )

    /**
     * The property name is backtick-quoted because it starts with $, so Kotlin code must quote it
     * too when reading it.
     */
    data class Serviceruid(
        val `$oid`: String
    )

    data class Wxdetail(
        val city: String,
        val country: String,
        val headimgurl: String,
        val language: String,
        val nickname: String,
        val openid: String,
        val privilege: List<Any>,
        val province: String,
        val sex: Int,
        val unionid: String
    )

    /**
     * openid is a list while unionid is a single string.
     */
    data class Wxinfo(
        val openid: List<String>,
        val unionid: String
    )
}
