/*
 * Response wrapper holding a numeric code, a BottomData payload and an error message string.
 */
package www

data class BottomBaseDataBean(
	val code: Int,
	val data: BottomData,
	val errorMessage: String
)
