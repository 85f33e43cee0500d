/*
 * Plain data classes nest one shop record inside a response carrying an integer code and error
 * message.
 */
package com.belrimex.www.zww

class Shop {
    data class Bean(val code: Int, val data: Data, val errorMessage: String){}
    /**
     * Fields typed Any can hold values of any type, so readers must check or cast them before use.
     */
    data class Data(val _id: String, val content: String, val cover: Any,
                    val customdomain: Any, val customertel: Any, val customerwx: Any,
                    val logo: String, val name: String, val shortid: Int, val takeaddress: Any){}
}
