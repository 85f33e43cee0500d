/*
 * Pairs an Int count with a list of GDJCDataX entries and a page_html string.
 */
package com.belrimex.www.zww

data class GDJCData(
    val count: Int,
    val data: List<GDJCDataX>,
    val page_html: String
)
