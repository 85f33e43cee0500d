/*
 * Nests Bean, which pairs an integer code with string data and an error message.
 */
package com.belrimex.www.zww

class Sign {

    data class Bean(
        val code: Int,
        val data: String,
        val errorMessage: String
    )

}
