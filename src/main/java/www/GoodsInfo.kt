/*
 * Holds goods fields; BottomInfoData refers to it through its nullable goodsInfo property.
 */
package www

data class GoodsInfo(
    val _id:String,
    val name:String,
    val pic:String,
    val price:Double,
    val salecount:Int,
    val shortid:Int
)
