/*
 * Wraps a single UpdateBean under the appSet property and carries nothing else.
 */
package com.belrimex.www.zww

data class AppSetData (
    val appSet: UpdateBean
    )
