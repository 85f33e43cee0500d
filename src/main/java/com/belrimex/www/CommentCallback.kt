/*
 * Handles the server's reply to posting a comment on a list item. Code 0 closes the bottom sheet,
 * adds the returned comment to the item and redraws its row. Code 1001 offers to open the login
 * page in a web view. Any other reply shows a toast, and network failures are only printed.
 */
package com.belrimex.www

import android.content.Intent
import android.support.v7.app.AppCompatActivity
import com.kongzue.dialog.v3.MessageDialog
import com.belrimex.www.zww.WebViewPage
import com.belrimex.www.zww.toast
import me.shaohui.bottomdialog.BottomDialog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import www.BottomDataX
import www.CommResultBaseBean

/**
 * The row to refresh is fixed at construction, so notifyItemChanged targets that captured
 * position.
 */
class CommentCallback(
    private val bottomDialog: BottomDialog,
    private val fragment: HomeContentFragment,
    private val item: BottomDataX,
    private val adapterPosition: Int
) : Callback<CommResultBaseBean> {
    override fun onFailure(call: Call<CommResultBaseBean>, t: Throwable) {
        t.printStackTrace()
    }

    override fun onResponse(call: Call<CommResultBaseBean>, response: Response<CommResultBaseBean>) {
        // A null body leaves code null, so neither branch matches and the toast runs.
        if (response.body()?.code == 0) {
            bottomDialog.dismiss()
            response.body()?.data?.let {
                run {
                    // The list is created on first use so an item with no comments can still take
                    // one.
                    if (item.comments == null) {
                        item.comments = ArrayList()
                    }
                    item.comments!!.add(it)
                    fragment.bottomAdapter.notifyItemChanged(adapterPosition)
                }
            }
        } else if (response.body()?.code == 1001) {
            // Not logged in: offer to open the login page
            val dialog = MessageDialog.build(fragment.activity as AppCompatActivity)
            dialog.setMessage("您还未登陆，是否去登陆")
            dialog.setCancelButton("再看看")
            dialog.setOkButton("登陆")
            dialog.setOnOkButtonClickListener { _, _ ->
                run {
                    val intent = Intent(fragment.activity, WebViewPage::class.java)
                    intent.putExtra(
                        "url", "/pages/user/login/login"
                    )
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    fragment.activity?.startActivity(intent)
                    dialog.doDismiss()
                }
                true
            }
            dialog.show()
        } else {
            // A null body or errorMessage falls back to the fixed text.
            fragment.toast(response.body()?.errorMessage ?: "评论失败")
        }
    }
}
