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
 * Removes the row that was at position when the request was sent, wherever it stands once the
 * server confirms the delete.
 */
class DeleteDynCallback(val fragment: HomeContentFragment, val position: Int) : Callback<LikeBean> {
    private val item = fragment.bottomAdapter.data.getOrNull(position)

    override fun onFailure(call: Call<LikeBean>, t: Throwable) {
        t.printStackTrace()
    }

    override fun onResponse(call: Call<LikeBean>, response: Response<LikeBean>) {
        if (response.body()?.code == 0) {
            // Rows may have been added or removed while the request ran, so the row is looked up
            // again. The data is removed before the notify call so the adapter's count already
            // matches the removal animation.
            val at = fragment.bottomAdapter.data.indexOf(item)
            if (at < 0) return
            fragment.bottomAdapter.data.removeAt(at)

            fragment.bottomAdapter.notifyItemRemoved(at)
        } else if (response?.body()?.code == 1001) { //未登陆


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
            // Any other code shows the server's message, or "操作失败" when there is none.
            fragment.toast(response.body()?.errorMessage
                    ?: "操作失败")

        }

    }
}
