/*
 * Wraps one LiveCustomMsgData under data, its only property.
 */
package com.belrimex.www.zww

data class LiveCustomMsgBean(
    val data: LiveCustomMsgData
)
