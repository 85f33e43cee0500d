package com.belrimex.www.zww

/**
 * Holds the response types for a user-detail lookup; Bean wraps the payload with a code and error
 * message.
 */
class IMUserDetail {

    /**
     * Shop entries here are unused by Data, whose shops list is typed as IMUser.Shop instead.
     */
    data class Shop(
        val _id: String,
        val logo: String,
        val name: String,
        val shortid: Int
    )

    /**
     * The `$oid` name matches a JSON key with a leading dollar sign, so it is kept verbatim in
     * backticks.
     */
    data class Serviceruid(
        val `$oid`: String
    )

    /**
     * @param account 用户账号
     * @param addDate 添加好友日期
     * @param addtime 添加时间
     * @param birthday 生日
     * @param channel 用户账户登录渠道方式
     * @param delstatus 是否被好友删除
     * @param friendname 好友备注
     * @param friendsetup 是否是好友设置
     * @param from 来源
     * @param hasstore 是否开垦店铺
     * @param headpic 头像
     * @param id 用户id
     * @param imstatus 在线状态 1是在线 0是下线
     * @param invitationNum 邀请码
     * @param isauth 是否是认证好友
     * @param isfounder 是否是开垦者
     * @param isservicer 是否服务号
     * @param lasttime 最后登陆时间
     * @param managerShopid 店铺码
     * @param username 用户名
     *
     */
    data class Data(
            val account: String,
            val addDate: String,
            val addtime: String,
            val birthday: String,
            val channel: String,
            val delstatus: Int,
            val friendname: String,
            val friendsetup: Int,
            val from: Int,
            val hasstore: Int,
            val headpic: String,
            val id: String,
            val imstatus: Int,
            val invitationNum: String,
            val isauth: Int,
            val isservicer: Int,
            val lasttime: Int,
            val managerShopid: String,
            val parentId: Any,
            val roles: List<Any>,
            val root: List<Any>,
            val sexText: String,
            val shops: List<IMUser.Shop>,
            val status: Int,
            val statusText: String,
            val username: String,
            val isdirect:Int,
            val isfounder:Int
    )

    /**
     * Top-level response shape; data is non-null in Kotlin, so a parser that bypasses constructors
     * can still leave it null on an error reply.
     */
    data class Bean(
            val code: Int,
            val data: Data,
            val errorMessage: String
    )

}
