/*
 * Holds shop fields and num; _id is typed Any, while isfocus and title may be null.
 */
package www

data class MyLikeDataX(
    val _id: Any,
    val isfocus: Int?,
    val num: Int,
    val shopid: String,
    val shoplogo: String,
    val shopname: String,
    val shopshortid: Int,
    val title: String?
)
