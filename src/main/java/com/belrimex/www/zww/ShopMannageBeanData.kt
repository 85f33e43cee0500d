/*
 * Holds two lists of My entries, named manage and my.
 */
package com.belrimex.www.zww

data class ShopMannageBeanData(
    val manage: List<My>,
    val my: List<My>
)
