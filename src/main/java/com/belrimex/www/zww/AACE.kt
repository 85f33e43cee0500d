package com.belrimex.www.zww

/**
 * The list is mutable, so holders can add or remove ranking entries.
 */
data class AACE(val userrank:MutableList<Live.UserRankBean>){

}
