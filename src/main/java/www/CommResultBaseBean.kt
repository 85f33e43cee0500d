/*
 * Pairs a BottomComment payload with a code and an error message.
 */
package www

data class CommResultBaseBean(
    val code:Int,
    val data:BottomComment,
    val errorMessage:String)
