/*
 * Immutable holder of five string values used with Gson.
 */
package com.belrimex.www.zww

import com.google.gson.annotations.SerializedName

data class Header(
        @SerializedName("content-type")
        val content_type: String,
        val isWeixin: String,
        val isWeixinMini: String,
        val session: String,
        val xzAppId: String
) {


}
