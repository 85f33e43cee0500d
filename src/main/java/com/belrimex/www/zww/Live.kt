/*
 * Defines immutable data classes that nest into one record: Bean wraps a numeric code, an error
 * text and a Data payload. Data combines scalar fields with nested Clienter, Masterinfo, Shopinfo
 * and Viewurl objects and with lists of Goodslist, ProjectList, ActivityList, LiveShopShowTimeData
 * and ShopMannagerBean entries. Live has no state or methods of its own, so its nested types are
 * referred to as Live.Bean, Live.Data and so on. As data classes, each one gets equals, hashCode,
 * toString and copy from its constructor properties.
 */
package com.belrimex.www.zww

class Live {
    data class Bean(
        val code: Int,
        val data: Data,
        val errorMessage: String
    )

    /**
     * All properties except pushurl are non-null and have no default, so every construction must
     * supply them. The goodslist, projectList and activityList properties require ArrayList
     * instances, while introshops and managerlist accept any List.
     */
    data class Data(
        val _id: String,
        val addtime: Int,
        val audience: Int,
        val begindate: String,
        val begintime: Int,
        val clienter: Clienter,
        val content: String,
        val enddate: String,
        val fluxtotal: Int,
        val goodslist: ArrayList<Goodslist>,
        val projectList: ArrayList<ProjectList>,
        val activityList: ArrayList<ActivityList>,
        val goodsnum: Int,
        val incomme: Float,
        val ismaster: Int,
        val issub: Int,
        val istrun: Int,
        val livebegintime: Int,
        val liveid: String,
        val liveshopid: String,
        val livestatus: Int,
        val masterinfo: Masterinfo,
        val orders: Int,
        val ordertotal: Float,
        val pic: String,
        val pushType: Int,
        val recommend: Int,
        val shopid: String,
        val shopinfo: Shopinfo,
        val shortid: Int,
        val showstatus: Int,
        val shutdown: Int,
        val status: Int,
        val times: Int,
        val title: String,
        val trunlive: Int,
        val trunliveid: String,
        val userid: String,
        val usersign: String,
        val viewurl: Viewurl,
        val pushurl: String="",
        val introshops:List<LiveShopShowTimeData>,
        val managerlist:List<ShopMannagerBean>,
        val yqcontent:String,
        val cover: String

    )

    data class Clienter(
        val _id: String,
        val account: String,
        val headpic: String,
        val username: String
    )

    /**
     * trunprice is stored here, separately from the price and supplyPrice fields of the nested
     * Goodsdata.
     */
    data class Goodslist(
        val goodsdata: Goodsdata,
        val id: String,
        val name: String,
        val pic: String,
        val trunprice: Float,
        val type: Int
    )
    data class ShopMannagerBean(
        val account: String,
        val username: String,
        val headpic: String,
        val userid: String
    )
    data class ProjectList(
        val id: String,
        val title: String,
        val pic: String,
        val picUrl: String,
        val content: String
    )
    data class ActivityList(
        val id: String,
        val _id: String,
        val pic: String,
        val picUrl: String,
        val title: String,
        val address: String,
        val btime: String,
        val describe: String
    )
    /**
     * No other class here refers to UserRankBean, and num is a String, so it must be parsed before
     * any numeric use.
     */
    data class UserRankBean(
        val username: String,
        val headpic: String,
        val num: String
    )

    /**
     * Masterinfo has the same four properties as Clienter, but the two are distinct types and
     * cannot be used in place of each other.
     */
    data class Masterinfo(
        val _id: String,
        val account: String,
        val headpic: String,
        val username: String
    )

    data class Shopinfo(
        val logo: String,
        val name: String,
        val shortid: Int
    )

    data class Viewurl(
        val flv: String,
        val hls: String,
        val rtmp: String,
        val udp: String
    )

    data class Goodsdata(
        val _id: String,
        val name: String,
        val pic: String,
        val price: Float,
        val salecount: Int,
        val shortid: Int,
        val stocks: Int,
        val supplyPrice: Float,
        val supplystatus: Int
    )
}
