/*
 * Pairs a request URI with a map of request data values.
 */
package com.belrimex.www.zww

data class RequestBean(val requestUri: String, val requestData: Map<String, Any>)
