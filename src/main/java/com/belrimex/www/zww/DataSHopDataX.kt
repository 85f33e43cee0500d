/*
 * Splits DataSHopBean entries into manage and my lists; both are non-null mutable ArrayLists.
 */
package com.belrimex.www.zww

data class DataSHopDataX(
    val manage: ArrayList<DataSHopBean>,
    val my: ArrayList<DataSHopBean>
)
