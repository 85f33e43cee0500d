/*
 * Holds one entry whose fields are all mutable; isChecked starts false unless given.
 */
package com.belrimex.www.zww

data class EditGroupBean(var id: String, var isChecked: Boolean = false, var faceUrl: String, var name: String, var isBanMsg: Boolean, var userType: Int, var account: String)
