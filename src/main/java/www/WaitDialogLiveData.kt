/*
 * Describes a wait dialog's state: shown by default, not cancelable, with optional back-press and
 * dismiss listeners.
 */
package www

import com.kongzue.dialog.interfaces.OnBackClickListener
import com.kongzue.dialog.interfaces.OnDismissListener

data class WaitDialogLiveData(
    val isShow:Boolean=true,
    val msg:String="加载中...",
    val cancelable:Boolean=false,
    val onBackClickListener: OnBackClickListener?=null,
    val onDismissListener: OnDismissListener?=null,
)
