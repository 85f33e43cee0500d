/*
 * Mutable row model holding an option label and a checked flag, which is toggled in place when the
 * selection changes.
 */
package www

data class BanBean(
    var title: String,
    var isCheck: Boolean
)
