/*
 * Bean pairs a code and an errorMessage with Data, which holds a single id string.
 */
package com.belrimex.www.zww

class Group {
    data class Bean(
            val code: Int,
            val data: Data,
            val errorMessage: String
    )

    data class Data(
            val id: String
    )
}
