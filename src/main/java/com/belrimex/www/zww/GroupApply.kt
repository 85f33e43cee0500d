/*
 * Nested data classes model a response: Bean holds a code, an error message and Data, whose list
 * carries DataX entries.
 */
package com.belrimex.www.zww

class GroupApply {
    data class Bean(
        val code: Int,
        val data: Data,
        val errorMessage: String
    )

    data class Data(
        val data: List<DataX>
    )

    data class DataX(
        val _id: String,
        val applycontent: String,
        val groupdata: Groupdata,
        val groupid: String,
        val headpic: String,
        val idtype: Int,
        val shutup: Int,
        val status: Int,
        val username: String,
        val account: String
    )

    /**
     * Name and picture nested inside each DataX entry.
     */
    data class Groupdata(
        val name: String,
        val pic: String
    )
}
