/*
 * Applies the result of a like or unlike request to one row of the fragment's bottom list.
 * ispraise is the row's state when the request was sent. On server code 0 the row is flipped, its
 * count adjusted and that position redrawn. On code 1001 a dialog offers to open the login page in
 * WebViewPage. Any other code, and any transport failure, only leaves a printed stack trace.
 */
package com.belrimex.www

import android.content.Intent
import android.support.v7.app.AppCompatActivity
import com.kongzue.dialog.v3.MessageDialog
import com.belrimex.www.zww.WebViewPage
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import www.LikeBean

class DoLikeCallback(val ispraise: Int, val fragment: HomeContentFragment, val adapterPosition: Int) : Callback<LikeBean> {
    override fun onFailure(call: Call<LikeBean>, t: Throwable) {
        t.printStackTrace()
    }

    override fun onResponse(call: Call<LikeBean>, response: Response<LikeBean>) {
        if (response.body()?.code == 0) {

            // Example: ispraise 0 with praisenum 4 sets the row to 1 and 5, while ispraise 1 with
            // praisenum 5 gives 0 and 4.
            if (ispraise == 0) { //取消点赞->点赞，点赞数量+1
                fragment.bottomAdapter.data[adapterPosition].ispraise = 1
                fragment.bottomAdapter.data[adapterPosition].praisenum += 1
            } else { //点赞->取消
                fragment.bottomAdapter.data[adapterPosition].ispraise = 0
                fragment.bottomAdapter.data[adapterPosition].praisenum -= 1

            }
            fragment.bottomAdapter.notifyItemChanged(adapterPosition)
        } else if (response.body()?.code == 1001) {


            // If the fragment is not attached to an AppCompatActivity, the as? cast yields null
            // and the handler returns without showing a dialog.
            val dialog = MessageDialog.build(fragment.activity as? AppCompatActivity ?: return)
            dialog.setMessage("您还未登陆，是否去登陆")
            dialog.setCancelButton("再看看")
            dialog.setOkButton("登陆")
            dialog.setOnOkButtonClickListener { _, _ ->
                val intent = Intent(fragment.activity, WebViewPage::class.java)

                intent.putExtra("url", "/pages/user/login/login")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                fragment?.activity?.startActivity(intent)
                dialog.doDismiss()
                true
            }
            dialog.show()
        }

    }
}
