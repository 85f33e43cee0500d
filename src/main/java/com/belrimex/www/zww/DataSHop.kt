/*
 * Wraps a DataSHopDataX payload together with an integer code and an error message string.
 */
package com.belrimex.www.zww

data class DataSHop(
    val code: Int,
    val `data`: DataSHopDataX,
    val errorMessage: String
)
