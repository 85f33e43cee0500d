/*
 * Nests three data classes: Data wraps a DataX, which holds a list of DataXX entries.
 */
package com.belrimex.www.zww

class Act {
    data class Data(
        val code: Int,
        val `data`: DataX,
        val errorMessage: String
    )

    /**
     * count is stored separately from the data list, and nothing here keeps the two equal.
     */
    data class DataX(
        val count: Int,
        val `data`: List<DataXX>,
        val page_html: String
    )

    data class DataXX(
        val addtime: String,
        val coverpic: String,
        val id: String,
        val istop: Int,
        val title: String,
        val viewnum: Int
    )
}
