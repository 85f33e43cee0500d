/*
 * Mirrors HomeTopData but carries content instead of abstract, has no activity, and no nullable
 * fields.
 */
package www

data class HomeTopData2DataX(
    val _id: String,
    val content: String,
    val headpic: String,
    val joinnum: Int,
    val mastername: String,
    val masterpic: String,
    val tags: List<String>,
    val title: String,
    val version: Int
)
