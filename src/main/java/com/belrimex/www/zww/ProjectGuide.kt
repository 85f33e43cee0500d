/*
 * Immutable response holding a code, a Data with isagent, and a nullable error message.
 */
package com.belrimex.www.zww

data class ProjectGuide(val code: Int, val data: Data, val errorMessage: String?) {
    data class Data(val isagent: Int)
}
