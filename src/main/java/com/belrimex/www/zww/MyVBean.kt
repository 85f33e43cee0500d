/*
 * Holds a response: an integer code, a MyVBeanData payload and an error message string.
 */
package com.belrimex.www.zww

data class MyVBean(
    val code: Int,
    val `data`: MyVBeanData,
    val errorMessage: String
)
