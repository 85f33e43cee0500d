/*
 * Immutable record of one entry's id, begin and end dates and times, title, pic and joinnum, all
 * stored as non-null strings.
 */
package com.belrimex.www.zww

data class AtyEnty(val _id: String,
                   val beginDate: String,
                   val endDate: String,
                   val beginTime: String,
                   val endTime: String,
                   val title: String,
                   val pic: String,
                   val joinnum: String)
