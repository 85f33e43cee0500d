/*
 * Wraps an ArrayList of AtyEnty items under a single data property.
 */
package com.belrimex.www.zww

import java.util.ArrayList

data class AtyBean(
    val data: ArrayList<AtyEnty>
)
