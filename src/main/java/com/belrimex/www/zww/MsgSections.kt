/*
 * Groups four required SubData sections named notice, order, supply and system.
 */
package com.belrimex.www.zww

data class MsgSections(
    val notice: SubData,
    val order: SubData,
    val supply: SubData,
    val system: SubData
)
