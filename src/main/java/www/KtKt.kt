/*
 * Shared top-level helpers: dialog builders that copy settings from config objects onto kongzue
 * dialogs and show them on an AppCompatActivity, Koin-backed Context and Gson globals, a ktLog
 * router and String toast shortcuts.
 */
package www

import android.content.Context
import android.support.v7.app.AppCompatActivity

import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.kongzue.dialog.v3.MessageDialog
import com.kongzue.dialog.v3.TipDialog
import com.kongzue.dialog.v3.WaitDialog
import com.orhanobut.logger.Logger

import org.koin.java.KoinJavaComponent

/**
 * Copies cancelable, message and both listeners before showing, and returns the dialog so the
 * caller keeps a handle for dismissing it.
 */
fun AppCompatActivity.showWaitDialog_(mWaitDialogLiveData: WaitDialogLiveData): TipDialog = WaitDialog.build(this)
    .also {
        it.cancelable = mWaitDialogLiveData.cancelable
        it.message = mWaitDialogLiveData.msg
        it.onBackClickListener = mWaitDialogLiveData.onBackClickListener
        it.onDismissListener = mWaitDialogLiveData.onDismissListener
        it.showNoAutoDismiss()
    }

fun AppCompatActivity.showMessageDialog_(mMessageDialogLiveData: MessageDialogLiveData) = MessageDialog.build(this)
    .also {
        it.title = mMessageDialogLiveData.title
        it.message = mMessageDialogLiveData.message
        it.okButton = mMessageDialogLiveData.okButton
        it.cancelButton = mMessageDialogLiveData.cancelButton
        it.onOkButtonClickListener = mMessageDialogLiveData.onOkButtonClickListener
        it.onCancelButtonClickListener = mMessageDialogLiveData.onCancelButtonClickListener
        it.cancelable = mMessageDialogLiveData.cancelable
        it.show()
    }

/**
 * Both delegates resolve lazily from Koin on first read, so Koin must already hold Context and
 * Gson definitions by then.
 */
val context : Context by KoinJavaComponent.inject(Context::class.java)
val gson : Gson by KoinJavaComponent.inject(Gson::class.java)


public const val TAG = "重构版本日志输出"

/**
 * Strings go to Logger.d, each item of a List goes to stdout through println, and any other type
 * is silently ignored.
 */
fun ktLog(any: Any) = any.run {
    when (this) {
        is String -> {
            Logger.d(this)
        }
        is List<*> -> {
            for (item in this){
                println(item)
            }
        }
    }
}

fun String.toast() = ToastUtils.showShort(this)
fun String.toastLong() = ToastUtils.showLong(this)
