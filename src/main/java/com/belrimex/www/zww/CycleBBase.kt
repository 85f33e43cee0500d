/*
 * Mutable data holder that pairs an action, a success flag and an error message with one CycleApi
 * payload.
 */
package com.belrimex.www.zww

data class CycleBBase(
        var action:String,
        var success:Boolean,
        var errorMessage:String,
        var data:CycleApi
) {
}
