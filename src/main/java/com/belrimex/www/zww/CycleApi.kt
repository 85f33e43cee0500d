/*
 * Mutable data holder for a longitude and latitude pair, a city, an address and an array of area
 * strings.
 */
package com.belrimex.www.zww

data class CycleApi(
        var lng:Double,
        var lat:Double,
        var city:String,
        var address:String,
        var area:Array<String>
) {
}
