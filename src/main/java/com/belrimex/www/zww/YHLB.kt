/*
 * Groups a response model with a code, an error message and a Data list.
 */
package com.belrimex.www.zww

class YHLB {
    data class Bean(
        val code: Int,
        val data: List<Data>,
        val errorMessage: String
    )

    /**
     * Only iscehck is var, so it can change after creation.
     */
    data class Data(
        val _id: String,
        val account: String,
        val friendname: String,
        val friendpic: String,
        val frienduid: String,
        val userid: String,
        var iscehck:Boolean
    )
}
