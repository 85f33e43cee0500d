/*
 * Immutable value holding a push message's five fields, each as a String.
 */
package com.belrimex.www.zww

data class PushMessage(
    val type: String,
    val action: String,
    val ring: String,
    val vibrate: String,
    val url: String,
)
