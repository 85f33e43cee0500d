/*
 * Immutable item record; of its six fields only subTitle and time may be null.
 */
package com.belrimex.www.zww

data class Home2Data(val picUrl: String, val title: String, val subTitle: String?, val time: String?, val id: String, val count: Int) {

}
