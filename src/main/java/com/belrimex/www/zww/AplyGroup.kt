/*
 * Nests four data classes into one response shape: Data wraps code, errorMessage and a DataX,
 * whose list holds GRR records that each embed a Groupdata name and pic.
 */
package com.belrimex.www.zww

class AplyGroup {
    data class Data(
        val code: Int,
        val `data`: DataX,
        val errorMessage: String
    )

    /**
     * Nothing ties count to data.size, so the two can differ.
     */
    data class DataX(
        val count: Int,
        val data: ArrayList<GRR>
    )

    data class GRR(
        val _id: String,
        val account: String,
        val applycontent: String,
        val groupdata: Groupdata,
        val groupid: String,
        val headpic: String,
        val idtype: Int,
        val shutup: Int,
        val status: Int,
        val userid: String,
        val username: String
    )

    data class Groupdata(
        val name: String,
        val pic: String
    )
}
