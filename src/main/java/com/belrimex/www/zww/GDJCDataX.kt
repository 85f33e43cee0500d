/*
 * Immutable pair of _id and title, the element type listed inside GDJCData.
 */
package com.belrimex.www.zww

data class GDJCDataX(
    val _id: String,
    val title: String
)
