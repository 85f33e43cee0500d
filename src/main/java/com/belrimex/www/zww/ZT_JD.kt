/*
 * Data classes describe a response whose Bean holds a code, an error message and a list of Data
 * records.
 */
package com.belrimex.www.zww

class ZT_JD {

    data class Bean(
        val code: Int,
        val `data`: List<Data>,
        val errorMessage: String
    )

    /**
     * Every property is read-only except iscehck, a var that can change after the record is built.
     */
    data class Data(
        val _id: String,
        val account: String,
        val addtime: Int,
        val contactstatus: Int,
        val friendname: String,
        val friendpic: String,
        val frienduid: String,
        val level: Int,
        val mobile: String,
        val name: String,
        val roles: List<String>,
        val status: Int,
        val userid: String,
        var iscehck: Boolean,
    )

}
