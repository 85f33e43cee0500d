/*
 * Immutable response pairing a code and an error message with a String data payload.
 */
package com.belrimex.www.zww

data class QNToken(val code: Int, val data: String, val errorMessage: String)
