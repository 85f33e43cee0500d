/*
 * Three nested data classes form one structure: User carries a code, an error message and a single
 * Data record, and each Data holds a list of Shop entries.
 */
package com.belrimex.www.zww

class IMUser {
    data class User(
        val code: Int,
        val `data`: Data,
        val errorMessage: String
    )

    data class Data(
        val _id: String,
        val content: String,
        val friendname: String,
        val friendpic: String,
        val shops: List<Shop>,
        val status: Int,
        val username: String,
        val account: String,
        val isdirect: Int,
        val isfounder: Int
    )

    /**
     * Each Shop keeps an integer shortid beside its string _id.
     */
    data class Shop(
        val _id: String,
        val logo: String,
        val name: String,
        val shortid: Int
    )
}
