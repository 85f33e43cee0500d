/*
 * Holds an activity's id, its begin date as a string, and its title as plain data.
 */
package www

data class Activity(
		val _id: String,
		val beginDate: String,
		val title: String
)
