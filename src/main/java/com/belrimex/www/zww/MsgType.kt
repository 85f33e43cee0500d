package com.belrimex.www.zww

/**
 * Enum order sets ordinal values, so reordering changes each constant's ordinal.
 */
enum class MsgType {
    My,//我的
    System,//系统
    Other,//其他
    Shop,//店铺
    JLG
}
