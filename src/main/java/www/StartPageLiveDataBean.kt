/*
 * Describes an activity to start; requestCode -1 and null params are defaults.
 */
package www

data class StartPageLiveDataBean(
    val activityClass:Class<*>,
    val requestCode:Int=-1,
    val params : Map<String, Any>? = null,
    val isFinish:Boolean = false
)
