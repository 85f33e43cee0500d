/*
 * Nested data classes model a response: FriendBean holds a code, a Data payload listing DataX
 * entries with a newfriends count, and an error message.
 */
package com.belrimex.www.zww

class FriendList {
    data class FriendBean(
            val code: Int,
            val data: Data,
            val errorMessage: String
    )

    data class Data(
            val data: List<DataX>,
            val newfriends: Int
    )

    /**
     * The three defaulted var fields can be left out when constructing and changed later, yet
     * still count in generated equals and hashCode.
     */
    data class DataX(
            val _id: String,
            val friendname: String,
            val friendpic: String,
            val frienduid: String,
            val account: String,
            var firstWord: String? = null,
            var isIndex: Boolean = false,
            var isChecked: Boolean = false
    )
}
