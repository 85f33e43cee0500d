package com.belrimex.www.zww

/**
 * Fields are non-null, so each entry needs an account, ids, content and a msgType.
 */
data class LiveListBean(
    val account: String,
    val userId: String,//用户id
    val name: String,//用户名称
    val content: String,//消息内容
    val msgType: MsgType//消息类型
)
