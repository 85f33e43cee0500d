/*
 * Pairs a non-null Header with ImData, which may be null.
 */
package com.belrimex.www.zww

data class H5LoginData(
    val header: Header, val imData: ImData?
)
