/*
 * Wraps a list of MessageSelectTitleBean entries, each pairing a title with an id.
 */
package com.belrimex.www.zww

data class MessageSelect(
    val titles: List<MessageSelectTitleBean>
)
