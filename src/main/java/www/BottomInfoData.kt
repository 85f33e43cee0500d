/*
 * Holds one record with nested GoodsInfo, Area and ShopBean values; equals, hashCode and copy
 * cover every constructor field.
 */
package www

/**
 * Only area can be reassigned after construction.
 */
data class BottomInfoData(
    val _id:String,
    val a:Int,
    val address:String?,
    val addressName:String,
    var area: Area?,
    val beginDate:String?,
    val beginTime:String?,
    val endTime:String?,
    val joinnum:Int,
    val name:String,
    val pic:String,
    val price: Double,
    val projectid:String,
    val salecount:Int,
    val shortid:Int,
    val title:String,
    val goodsInfo:GoodsInfo?,
    val nowprice:Double,
    val lowprice:Double,
    val maxprice:Double,
    val nowpreferential:Double,
    val shopdata:ShopBean
)
