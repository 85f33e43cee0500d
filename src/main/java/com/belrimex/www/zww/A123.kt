/*
 * Holds one process-wide mutable page index, initially two, in a singleton.
 */
package com.belrimex.www.zww

object A123 {
    var thisPageIndex = 2
}
