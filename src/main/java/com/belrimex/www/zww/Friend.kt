/*
 * Nests three immutable data classes into a layered response: Apply carries a code and error
 * message around one Data, which holds a count, an HTML string and a list of DataX entries.
 */
package com.belrimex.www.zww

class Friend {

    data class Apply(
        val code: Int,
        val `data`: Data,
        val errorMessage: String
    )

    data class Data(
        val count: Int,
        val data: List<DataX>,
        val page_html: String
    )

    /**
     * account alone is nullable and defaults to null, so callers may leave it out.
     */
    data class DataX(
        val _id: String,
        val content: String,
        val myname: String,
        val mypic: String,
        val status: Int,
        val account: String? = null
    )
}
