/*
 * Immutable value holding one comment's content, user fields, headpic and two time fields.
 */
package www

data class BottomComment(
        val addtime: Int,
        val content: String,
        val headpic: String,
        val ismy: Int,
        val timestap: String,
        val userid: String,
        val username: String
)
