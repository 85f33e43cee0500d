/*
 * Wraps a code, an error message and a MyLikeData payload together.
 */
package www

data class MyLikeBaseBean(
    val code: Int,
    val `data`: MyLikeData,
    val errorMessage: String,
)
