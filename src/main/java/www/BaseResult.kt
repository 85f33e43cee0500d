/*
 * Generic response wrapper holding a numeric code, an error message and a typed data payload.
 */
package www

data class BaseResult<T>(
  val code: Int,
  val errorMessage: String,
  val data: T

)
