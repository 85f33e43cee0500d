/*
 * Holds a code, a GDJCData payload and an error message as one immutable data class.
 */
package com.belrimex.www.zww

data class GDJC(
    val code: Int,
    val data: GDJCData,
    val errorMessage: String
)
