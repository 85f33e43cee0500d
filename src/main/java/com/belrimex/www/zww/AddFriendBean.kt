/*
 * Models a response whose data payload is typed Any, so readers must cast it.
 */
package com.belrimex.www.zww

data class AddFriendBean(
    val code: Int,
    val `data`: Any,
    val errorMessage: String
)
