/*
 * Plain data record pairing an area name with its city, province and country strings.
 */
package www

data class Area(
		val areaname: String,
		val city: String,
		val country: String,
		val province: String
)
