package com.belrimex.www.zww

/**
 * Payload of a video forward: the id of the new forward.
 */
data class Data5(
    val id: String
)
