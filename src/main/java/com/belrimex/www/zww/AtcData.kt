/*
 * Holds a list response: Bean carries a status code, an error message and a list of Data entries.
 */
package com.belrimex.www.zww

class AtcData{
    data class Bean(
        val code: Int,
        val data: List<Data>,
        val errorMessage: String
    )

    data class Data(
        val addtime: String,
        val id: String,
        val taix: Long,
        val title: String
    )
}
