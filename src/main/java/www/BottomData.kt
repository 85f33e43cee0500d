/*
 * Holds count, a list of BottomDataX entries and page_html as one value.
 */
package www

data class BottomData(
        val count: Int,
        val data: List<BottomDataX>,
        val page_html: String
)
