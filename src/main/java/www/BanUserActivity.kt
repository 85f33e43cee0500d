/*
 * Shows five mute durations for the user whose id comes in the launching intent and sends a forbid
 * request with the chosen length in seconds. The adapter draws each row from its BanBean flag. The
 * item click listener rewrites those flags so only the tapped row stays checked. The send button
 * reads the flags back to pick the seconds. For the custom row, the text field fills the
 * activity's time field. A non-cancelable wait dialog stays up until the Retrofit callback
 * dismisses it and then either closes the screen or shows a toast.
 */
package www

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.kongzue.dialog.v3.TipDialog
import com.kongzue.dialog.v3.WaitDialog
import com.belrimex.www.BaseActivity
import com.belrimex.www.R
import com.belrimex.www.api.XzRetrofitClient
import com.belrimex.www.zww.BaseRe
import com.belrimex.www.zww.getHeads
import com.belrimex.www.zww.toast
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BanUserActivity : BaseActivity() {

    /**
     * Each row is bound by its adapter position, so the row at position 4 is always treated as the
     * custom-duration row.
     */
    val adapter: BaseQuickAdapter<BanBean, BaseViewHolder> =
        object : BaseQuickAdapter<BanBean, BaseViewHolder>(R.layout.item_ban) {
            override fun convert(helper: BaseViewHolder, item: BanBean) {
                helper.setText(R.id.banText, item.title)
                val cb = helper.getView<CheckBox>(R.id.cb1)
                val et = helper.getView<EditText>(R.id.et)
                val ll = helper.getView<LinearLayout>(R.id.ll)
                // Every edit recomputes time at once, e.g. typing 15 stores 900, while empty or
                // non-numeric text stores 0, which the send handler rejects.
                et.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                    }

                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                        // custom duration is entered in minutes
                        time = (s?.toString()?.toLongOrNull() ?: 0L) * 60
                    }
                })
                var pos = helper.adapterPosition
                // Rows 0–3 show a checkbox that mirrors isCheck. Row 4 hides its checkbox and
                // shows the input container only while it is selected.
                if (pos != 4) {
                    cb.isChecked = item.isCheck
                    ll.visibility = View.GONE
                    cb.visibility = View.VISIBLE
                } else {
                    cb.visibility = View.GONE
                    if (item.isCheck) {
                        ll.visibility = View.VISIBLE
                    } else {
                        ll.visibility = View.GONE
                    }
                }


            }
        }
    var position: Int = 0

    /**
     * Custom duration in seconds, written by the row-4 text watcher. It stays 0 until a number is
     * typed.
     */
    var time = 0L
    var ban: Boolean = false

    var uid: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ban_dialog)
        // The !! throws if the launching intent has no "uid" string extra.
        uid = intent.getStringExtra("uid")!!
        ban = intent.getBooleanExtra("uid", false)
        position = intent.getIntExtra("possion", 0)
        ImmersionBar.with(this).statusBarColor(R.color.white_color).autoDarkModeEnable(true)
            .fitsSystemWindows(true).init()

        // Clears every flag and then checks the tapped row, keeping one selection.
        // notifyDataSetChanged rebinds all rows so checkbox and input visibility follow.
        adapter.setOnItemClickListener { _, view, position ->
            val data = adapter.data
            data.forEachIndexed { index, banBean ->
                data[index].isCheck = false
            }
            data[position].isCheck = true
            adapter.notifyDataSetChanged()
        }
        findViewById<RecyclerView>(R.id.rvBan).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvBan).adapter = adapter
        // The send handler maps list index to seconds, so reordering these entries changes which
        // durations are sent.
        adapter.setNewData(arrayListOf(
                BanBean("10分钟", true),
                BanBean("1小时", false),
                BanBean("12小时", false),
                BanBean("1天", false),
                BanBean("自定义", false)

        ))
        findViewById<Button>(R.id.send_btn).setOnClickListener {
            var banSeconds: Long = 0L
            val data = adapter.data
            // Each checked row overwrites banSeconds, so if several were checked the last one
            // would win.
            data.forEachIndexed { index, banBean ->
                if (banBean.isCheck) {
                    // The fixed options yield 600, 3600, 43200 and 86400 seconds. Index 4 uses the
                    // typed minutes multiplied by 60.
                    banSeconds = when (index) {
                        0 -> {
                            10*60
                        }
                        1 -> {
                            60*60
                        }
                        2 -> {
                            60*60*12
                        }
                        3 ->{
                            60*60*24
                        }
                        4 -> {
                            time
                        }
                        else -> {
                            0L
                        }
                    }
                }
            }
            // Zero covers an empty or non-numeric custom entry, so no request is sent for it.
            if(banSeconds==0L){
                toast(this, "禁言时长填写错误")
                return@setOnClickListener
            }
            val tipDialog: TipDialog = WaitDialog.build(this)
                .setCancelable(false)
                .setMessage("请稍后...")
            tipDialog.show()

            // The payload holds a single-element ids list with the target uid, shutup set to 1,
            // and shutuptime in seconds. It is serialized to JSON inside a generic envelope that
            // names the endpoint path.
            val forbidPayload = mapOf<String, Any>(
                "ids" to arrayListOf(uid),
                "shutup" to 1,
                "shutuptime" to banSeconds
            )
            var map = mapOf<String, Any>(
                "requestSystem" to "",
                "requestUri" to "/tximapi/forbidUser",
                "requestData" to Gson().toJson(forbidPayload)
            )
            // The call is asynchronous. Both callbacks dismiss the wait dialog first because it
            // was shown as non-cancelable.
            XzRetrofitClient.zsGetRequestClient().sendRequest(getHeads(), map)
                .enqueue(object : Callback<BaseRe> {
                    override fun onResponse(call: Call<BaseRe>, response: Response<BaseRe>) {
                        tipDialog.doDismiss()
                        if (response.isSuccessful) {
                            // The !! assumes a successful HTTP response always has a body. Code 0
                            // closes the screen; any other code shows errorMessage or a generic
                            // failure toast.
                            var result: BaseRe = response.body()!!
                            if (result.code == 0) {
                                toast(this@BanUserActivity, "禁言成功")
                                finish()
                            } else {
                                toast(this@BanUserActivity, result.errorMessage ?: "操作失败")

                            }

                        } else {
                            toast(this@BanUserActivity, "网络异常，请稍后再试")
                        }
                    }

                    override fun onFailure(call: Call<BaseRe>, t: Throwable) {
                        tipDialog.doDismiss()
                        toast(this@BanUserActivity, "请求失败")
                    }

                })
        }
    }
}
