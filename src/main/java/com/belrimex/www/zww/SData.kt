/*
 * Groups the client key, user session and manage and visit shop identifiers.
 */
package com.belrimex.www.zww

data class SData(
    val clientKey: String,
    val manageShopId: String,
    val manageShopShortId: Int,
    val userSession: String,
    val visitShopShortId: String
)
