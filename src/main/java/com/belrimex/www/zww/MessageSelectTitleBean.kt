/*
 * Pairs a display title with its string id; neither may be null.
 */
package com.belrimex.www.zww

data class MessageSelectTitleBean(
    val title: String,
    val id: String
)
