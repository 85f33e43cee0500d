package com.belrimex.www.zww

/**
 * Holds four SubData sections; every one must be non-null, none optional.
 */
data class Data2(
    val notice: SubData,
    val order: SubData,
    val supply: SubData,
    val system: SubData
)
