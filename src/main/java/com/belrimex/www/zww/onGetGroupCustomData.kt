/*
 * Callback reporting either a success String or an error message.
 */
package com.belrimex.www.zww

interface onGetGroupCustomData {
    fun onSucc(data: String)
    fun onError(msg: String)
}
