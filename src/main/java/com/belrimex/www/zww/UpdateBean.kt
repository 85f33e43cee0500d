/*
 * Every field, even isForce and versionCode, is a String with a default value.
 */
package com.belrimex.www.zww

data class UpdateBean(
    val isForce: String = "false",
    val updateContent: String = "",
    val apkUrl: String = "",
    val versionCode: String = "0",
    val versionName: String = ""
)
