/*
 * Pairs a count with a list of LiveYqRankUser entries; nothing here ties them together.
 */
package com.belrimex.www.zww

data class LiveYqRankData(
    val count: Int,
    val data: List<LiveYqRankUser>)
