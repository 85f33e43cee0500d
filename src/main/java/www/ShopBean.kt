/*
 * Holds a shop's string id, logo, name and integer short id.
 */
package www

data class ShopBean(
    val _id: String,
    val logo: String,
    val name: String,
    val shortid: Int
)
