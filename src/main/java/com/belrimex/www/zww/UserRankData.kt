/*
 * Wraps a mutable list of Live.UserRankBean, so holders may change entries in place.
 */
package com.belrimex.www.zww

data class UserRankData(val userrank:MutableList<Live.UserRankBean>){

}
