/*
 * Holds a single integer status in an immutable data class with value-based equality.
 */
package com.belrimex.www.zww

data class Data4(
    val status: Int
)
