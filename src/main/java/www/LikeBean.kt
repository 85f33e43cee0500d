/*
 * Holds an integer code and an error message as an immutable value.
 */
package www

data class LikeBean(
    val code: Int,
    val errorMessage: String
)
