/*
 * Nests a response Bean and its Data, which carries only a pic string; here errorMessage is
 * non-null.
 */
package com.belrimex.www.zww

class CODE {
    data class Bean(
        val code: Int,
        val data: Data,
        val errorMessage: String
    )

    data class Data(
        val pic: String
    )
}
