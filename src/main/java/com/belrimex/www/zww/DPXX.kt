/*
 * Bean wraps a code, an error message and one Data record.
 */
package com.belrimex.www.zww

class DPXX {
    data class Bean(val code: Int, val data: Data, val errorMessage: String)
    data class Data(val _id: String, val logo: String, val name: String,val islogin:Int)
}
