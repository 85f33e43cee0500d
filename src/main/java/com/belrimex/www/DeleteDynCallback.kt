package com.belrimex.www

import android.content.Intent
import android.support.v7.app.AppCompatActivity
import com.kongzue.dialog.v3.MessageDialog
import com.belrimex.www.zww.WebViewPage
import com.belrimex.www.zww.toast
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import www.LikeBean

/**
 * Removes the row at position once the server confirms the delete; position is fixed when the
 * request is sent.
 */
class DeleteDynCallback(val fragment: HomeContentFragment, val position: Int) : Callback<LikeBean> {
    override fun onFailure(call: Call<LikeBean>, t: Throwable) {
        t.printStackTrace()
    }

    override fun onResponse(call: Call<LikeBean>, response: Response<LikeBean>) {
        // If rows were added or removed while the request ran, this position can point to a
        // different row or lie out of range.
        if (response.body()?.code == 0) {
            // The data is removed before the notify call so the adapter's count already matches
            // the removal animation.
            fragment.bottomAdapter.data.removeAt(position)

            fragment.bottomAdapter.notifyItemRemoved(position)
        } else if (response?.body()?.code == 1001) { //未登陆


            val dialog = MessageDialog.build(fragment.activity as AppCompatActivity)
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
            // Any other code shows the server's message, or "操作失败" when there is none.
            fragment.toast(response.body()?.errorMessage
                    ?: "操作失败")

        }

    }
}
