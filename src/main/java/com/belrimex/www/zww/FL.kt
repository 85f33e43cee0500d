/*
 * Nests two immutable data classes: FLBean carries a code, an error message and a list of Data
 * entries.
 */
package com.belrimex.www.zww

class FL {
    data class FLBean(
        val code: Int,
        val data: List<Data>,
        val errorMessage: String
    )

    /**
     * Each entry pairs string fields with integer ones; taix alone is a Long.
     */
    data class Data(
        val addtime: String,
        val id: String,
        val taix: Long,
        val title: String,
        val top: Int,
        val type: Int
    )
}
