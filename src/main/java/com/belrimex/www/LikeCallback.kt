/*
 * Toggles a follow label once a follow or unfollow request returns. The label's own text is the
 * only state kept: on code 0 the current text decides the new one. Code 1001 shows a dialog
 * offering the login page in WebViewPage. Other codes show a toast, with the server message first.
 * Transport failures only print the stack trace.
 */
package com.belrimex.www

import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.widget.TextView
import com.kongzue.dialog.v3.MessageDialog
import com.belrimex.www.zww.WebViewPage
import com.belrimex.www.zww.toast
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import www.LikeBean

class LikeCallback(val followLabel: TextView, val fragment: HomeContentFragment) : Callback<LikeBean> {
    override fun onFailure(call: Call<LikeBean>, t: Throwable) {
        t.printStackTrace();
    }

    override fun onResponse(call: Call<LikeBean>, response: Response<LikeBean>) {
        if (response.body()?.code == 0) {
            // The comparison is on the exact text. Any label other than 关注, such as 已关注, becomes
            // 关注.
            if (followLabel.text == "关注") {
                followLabel.text = "已关注"
            } else {
                followLabel.text = "关注"
            }
        } else if (response.body()?.code == 1001) {

            // When the fragment's activity is missing or is not an AppCompatActivity, the handler
            // returns and no dialog appears.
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


        } else {
            // A server message is shown first; without one, a followed label ("已关注") gets
            // "取消失败" and any other label gets "关注失败".
            fragment.toast(response.body()?.errorMessage
                    ?: if (followLabel.text == "已关注") {
                "取消失败"
            } else {
                "关注失败"
            })
        }

    }
}
