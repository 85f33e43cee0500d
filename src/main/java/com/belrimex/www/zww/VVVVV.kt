/*
 * Immutable holder for one canPlay flag, which is false unless set.
 */
package com.belrimex.www.zww

data class VVVVV(val canPlay : Boolean = false)
