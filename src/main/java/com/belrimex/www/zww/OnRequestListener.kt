/*
 * Callback for a typed request: onSucc receives the result, and onError receives a failure
 * message.
 */
package com.belrimex.www.zww

interface OnRequestListener<T> {
    fun onSucc(data: T)
    fun onError(err: String)
}
