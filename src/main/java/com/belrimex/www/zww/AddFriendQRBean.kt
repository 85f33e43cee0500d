/*
 * Holds an optional userId and account, both null unless given.
 */
package com.belrimex.www.zww

data class AddFriendQRBean(
    val userId: String? = null,
    val account: String? = null
) {
}
