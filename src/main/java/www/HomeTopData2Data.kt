/*
 * One page of HomeTopData2DataX items, with a count and a page_html string.
 */
package www

data class HomeTopData2Data(
    val count: Int,
    val `data`: List<HomeTopData2DataX>,
    val page_html: String
)
