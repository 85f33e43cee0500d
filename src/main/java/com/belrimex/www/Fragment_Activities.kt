/*
 * Shows one list of activities for the type given in the fragment's arguments, fetched once when
 * the fragment initializes. init wires the RecyclerView to the adapter property and then starts
 * loadData, whose callback replaces the adapter's data. Tapping a row opens a web page for that
 * item's id. Each row's send button asks for confirmation, then returns the item's details to the
 * hosting activity and closes it.
 */
package com.belrimex.www

import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kongzue.dialog.v3.MessageDialog
import com.shehuan.niv.NiceImageView
import com.belrimex.www.v5.base.BaseFragment
import com.belrimex.www.zww.AtyEnty
import com.belrimex.www.zww.ActivityListResponse
import com.belrimex.www.zww.WebViewPage
import com.belrimex.www.zww.getActivities
import com.belrimex.www.zww.loadImage
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Fragment_Activities : BaseFragment() {
    lateinit var mRecyclerView: RecyclerView
    override fun init() {
        mRecyclerView = rootView.findViewById(R.id.mRecyclerView)
        mRecyclerView.layoutManager = LinearLayoutManager(activity)
        mRecyclerView.adapter = adapter
        adapter.bindToRecyclerView(mRecyclerView)
        adapter.setEmptyView(R.layout.empty_view)
        // The item is cast to AtyEnty? and safe-called, so a null item yields a URL ending in
        // "id=null" rather than a crash.
        adapter.setOnItemClickListener { adapter, view, position ->
            val intent = Intent(activity, WebViewPage::class.java)
            intent.putExtra(
                "url",
                "/pages/agent/activityDetail/activityDetail?id=" + (adapter.data[position] as AtyEnty?)?._id
            )
            startActivity(intent)
        }
        // A missing argument bundle falls back to type 0, and Bundle.getInt also returns 0 for a
        // missing key.
        loadData(arguments?.getInt("type") ?: 0)
    }

    private fun loadData(type: Int = 0) {
        getActivities(type, object : Callback<ActivityListResponse> {
            override fun onResponse(call: Call<ActivityListResponse>, response: Response<ActivityListResponse>) {
                // Data is shown only when the HTTP call succeeded and the body's code is 0;
                // otherwise setNewData(null) clears the list, so stale rows from an earlier load
                // never remain.
                if (response.isSuccessful && response.body()?.code == 0) {
                    adapter.setNewData(response.body()?.data?.data)
                } else {
                    adapter.setNewData(null)
                }
            }

            override fun onFailure(call: Call<ActivityListResponse>, t: Throwable) {
                adapter.setNewData(null)
                ToastUtils.showShort("活动获取失败,网络异常")
            }
        })
    }

    override fun setLayoutId(): Int {
        return R.layout.fmt_aty
    }

    val adapter =
        object : BaseQuickAdapter<AtyEnty, BaseViewHolder>(R.layout.item_aty) {
            override fun convert(helper: BaseViewHolder?, item: AtyEnty?) {
                helper?.getView<NiceImageView>(R.id.mNiceImageView)?.let {
                    loadImage(it, item?.pic)
                }
                helper?.getView<TextView>(R.id.tvTitle)?.text = item?.title
                // A null item or null fields render as the literal text "null", because Kotlin
                // string concatenation turns null into "null".
                helper?.getView<TextView>(R.id.tvStartTime)?.text =
                    "开始时间：" + (item?.beginDate + " " + item?.beginTime)
                helper?.getView<TextView>(R.id.tvEndTime)?.text =
                    "结束时间：" + (item?.endDate + " " + item?.endTime)
                helper?.getView<TextView>(R.id.tvjoin)?.text =
                    "已有" + (item?.joinnum ) + "人参与"
                helper?.getView<TextView>(R.id.tvSend)?.setOnClickListener {
                    MessageDialog.build(activity as AppCompatActivity).apply {
                        setTitle("提示")
                        setMessage("是否发送该活动")
                        setOkButton("发送")
                        setCancelButton("取消")
                        // The result is set only while the fragment is still attached; the
                        // activity then finishes, so the caller receives code 247 with the title,
                        // id and picture extras.
                        setOkButton { baseDialog, v ->
                            activity?.let {
                                val intent = Intent()
                                intent.putExtra("name", item?.title)
                                intent.putExtra("id", item?._id)
                                intent.putExtra("pic", item?.pic)
                                it.setResult(247, intent)
                            }
                            activity?.finish()
                            true
                        }
                        show()
                    }
                }
            }
        }
}
