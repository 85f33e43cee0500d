/*
 * Bundles a result code, params and finish flag, defaulting to -1, null and true.
 */
package www

data class ClosePageLiveDataBean(
    val resultCode:Int = -1,
    val params:Map<String,Any>? = null,
    val isFinish:Boolean=true)
