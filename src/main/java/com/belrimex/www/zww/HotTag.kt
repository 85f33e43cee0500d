/*
 * Holds a reply shape of an integer code, a list of strings and an error message.
 */
package com.belrimex.www.zww

class HotTag {
    data class Bean(
        val code: Int,
        val `data`: List<String>,
        val errorMessage: String
    )
}
