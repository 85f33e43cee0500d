/*
 * Pairs an Int usernum with a nullable list of Live.UserRankBean entries.
 */
package com.belrimex.www.zww

data class AllGroupData(
    val usernum: Int,
    val userrank: List<Live.UserRankBean>?
) {
}
