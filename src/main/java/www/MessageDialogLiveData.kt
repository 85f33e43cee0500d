/*
 * Holds the title, message, button labels, cancelability and click listeners for a message dialog;
 * every field has a default, and only title and the OK listener can be reassigned.
 */
package www

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener

data class MessageDialogLiveData(
    val isShow: Boolean = true,
    var title : String? = "提示",
    val message: String = "提示信息",
    val okButton: String = "确定",
    val cancelButton: String? = null,
    val cancelable: Boolean = false,
    var onOkButtonClickListener: OnDialogButtonClickListener? = null,
    val onCancelButtonClickListener: OnDialogButtonClickListener? = null
)
