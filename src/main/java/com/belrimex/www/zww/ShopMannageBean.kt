/*
 * Wraps a ShopMannageBeanData payload with a status code and an error message.
 */
package com.belrimex.www.zww

data class ShopMannageBean(
    val code: Int,
    val data: ShopMannageBeanData,
    val errorMessage: String
)
