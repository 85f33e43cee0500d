package com.belrimex.www.zww

/**
 * * 添加好友 二维码bean
 * */
data class QRCodeData2(val data: AddFriendQRBean, val qrType: Int = -1)
