package com.belrimex.www.zww

/**
 * Only vState and applyType lack defaults and must always be passed; account alone may be null.
 */
data class ApplyBean(
    val imgUrl: String = "",//头像
    val userName: String = "", //昵称
    val groupName: String = "", //群名
    val msg: String = "", //附言
    val vState: Int,//状态
    val userId: String = "", //用户id
    val groupId: String = "", //群id
    val applyType: Int,//申请类型
    val account:String? = ""
) {

}
