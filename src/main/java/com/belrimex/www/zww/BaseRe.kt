/*
 * Generic response holder whose data is typed Any, so callers must cast it.
 */
package com.belrimex.www.zww

data class BaseRe(
    val code: Int,
    val data: Any,
    val errorMessage: String?
)
