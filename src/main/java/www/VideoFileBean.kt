/*
 * Pairs a required video file string with a required picture string.
 */
package www

data class VideoFileBean(
    val file:String,
    val pic:String)
