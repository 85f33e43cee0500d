package com.belrimex.www.zww

/**
 * Payload of a video forward: the id of the new forward.
 */
data class VideoForwardData(
    val id: String
)
