/*
 * Pairs an integer count with a list of MyLikeDataX entries.
 */
package www

data class MyLikeData(
    val count: Int,
    val `data`: List<MyLikeDataX>
)
