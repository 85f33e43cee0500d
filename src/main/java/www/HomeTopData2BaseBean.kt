/*
 * Response envelope pairing a numeric code and errorMessage with one HomeTopData2Data payload.
 */
package www

data class HomeTopData2BaseBean(
    val code: Int,
    val `data`: HomeTopData2Data,
    val errorMessage: String
)
