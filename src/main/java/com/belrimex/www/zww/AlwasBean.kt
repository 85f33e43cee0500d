/*
 * Carries an Int code, a non-null string list and an errorMessage.
 */
package com.belrimex.www.zww

data class AlwasBean(
    val code: Int,
    val `data`: List<String>,
    val errorMessage: String
)
