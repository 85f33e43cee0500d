package com.belrimex.www.zww

/**
 * Carries a send type plus optional Act and MyXH items, either of which may be null.
 */
data class SendBean(
    val sendType: Int,
    val actBean: Act.DataXX?,
    val shopBean: MyXH.DataX?,
)
