/*
 * Bean holds a code, an errorMessage and a list of Data entries, each carrying a non-null Lastmsg.
 */
package com.belrimex.www.zww

class Group2 {
    data class Bean(
            val code: Int,
            val `data`: List<Data>,
            val errorMessage: String
    )

    data class Data(
            val _id: String,
            val lastmsg: Lastmsg,
            val name: String,
            val type: Int,
            val usernum: Int,
            val pic: String
    )

    /**
     * time is kept as a String, so it is never parsed into a date type here.
     */
    data class Lastmsg(
            val content: String,
            val time: String
    )
}
