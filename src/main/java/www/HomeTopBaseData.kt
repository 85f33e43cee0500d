/*
 * Pairs a HomeTopData payload with a code and error message, like CommResultBaseBean.
 */
package www

data class HomeTopBaseData(
    val code:Int,
    val data:HomeTopData,
    val errorMessage:String
)
