/*
 * Holds a code, a DataGFQ payload and an error message; generated equality compares all three.
 */
package com.belrimex.www.zww

data class GFQData(
        val code: Int,
        val data: DataGFQ,
        val errorMessage: String
)
