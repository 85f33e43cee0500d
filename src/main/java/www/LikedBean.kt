/*
 * Holds a code, an error message and one integer named data.
 */
package www

data class LikedBean(
    val code: Int,
    val errorMessage: String,
    val `data`: Int
)
