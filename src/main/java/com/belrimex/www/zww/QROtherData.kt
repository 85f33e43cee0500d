/*
 * Bundles a group's id, title and face image URL as one value.
 */
package com.belrimex.www.zww

data class QROtherData(val groupId: String, val groupTitle: String, val groupFaceUrl: String)
