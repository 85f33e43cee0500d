/*
 * Wraps one nullable authority string, so callers must handle its absence.
 */
package com.belrimex.www.zww

data class GroupAuthority(
        val authority: String?
)
