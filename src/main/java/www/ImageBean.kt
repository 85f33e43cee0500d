/*
 * Pairs a picture string with a boolean flag named mpd.
 */
package www

data class ImageBean(
    val pic: String,
    val mpd: Boolean
)
