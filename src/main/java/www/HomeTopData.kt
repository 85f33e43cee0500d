/*
 * Immutable record of one home-top item; activity is its only nullable field.
 */
package www

data class HomeTopData(
    val _id: String,
    val abstract: String,
    val activity: Activity?,
    val headpic: String,
    val joinnum: Int,
    val mastername: String,
    val masterpic: String,
    val tags: List<String>,
    val title: String,
    val version: Int
)
