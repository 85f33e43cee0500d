/*
 * Pairs an integer count and a page_html string with a list of MyVBeanDataX items.
 */
package com.belrimex.www.zww

data class MyVBeanData(
    val count: Int,
    val `data`: List<MyVBeanDataX>,
    val page_html: String
)
