/*
 * Groups two string lists, hx and office; either may be null, so callers must check before use.
 */
package com.belrimex.www.zww

data class DataGFQ(
    val hx: List<String>?,
    val office: List<String>?
)
