/*
 * Shows a list of recommended tags and hands the tapped one back to the calling screen. onCreate
 * inflates the layout, initView binds the views and adapter, and getHotSay then issues a single
 * request whose reply fills the adapter. Tapping a row returns that tag, while the back arrow just
 * closes the screen without setting a result.
 */
package com.belrimex.www.zww

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.belrimex.www.R
import com.belrimex.www.api.XzRetrofitClient
import com.belrimex.www.utils.LogUtils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SayListAcTivity : AppCompatActivity() {
    lateinit var tvTitle: TextView
    lateinit var rv: RecyclerView
    /**
     * Built during field initialisation, before onCreate; each row shows item.toString(), so a
     * null item is shown as the text "null".
     */
    val adapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_hotsay) {
        override fun convert(helper: BaseViewHolder?, item: String?) {
            helper?.setText(R.id.ttt, item.toString())
        }
    }.apply {
        setOnItemClickListener { adapter, view, i ->
            val intent = Intent()
            intent.putExtra("tag", adapter.data[i].toString())
            // Result code 0 equals RESULT_CANCELED, so the caller has to read the "tag" extra
            // rather than test for RESULT_OK.
            setResult(0, intent)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.aty_saylist)
        // Must run before the title is set, because tvTitle is lateinit and throws until initView
        // assigns it.
        initView()
        tvTitle.text = "话题"
        getHotSay()
    }

    private fun initView() {
        ImmersionBar.with(this)
            .fitsSystemWindows(true)    //使用该属性,必须指定状态栏颜色
            .barColor(R.color.white_color)
            .autoDarkModeEnable(true)   //自动状态栏字体和导航栏图标变色，必须指定状态栏颜色和导航栏颜色才可以自动变色
            .init()
        tvTitle = findViewById(R.id.tvTitle)
        rv = findViewById(R.id.rv)
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = adapter
        findViewById<ImageView>(R.id.ivLeft).setOnClickListener {
            finish()
        }
    }

    fun getHotSay() {
        // requestData is itself a JSON string inside the outer map, asking for page "1" with size
        // Integer.MAX_VALUE (2147483647).
        val map = mapOf(
            "requestSystem" to "",
            "requestUri" to "/videoapi/getRecommendTags",
            "requestData" to Gson().toJson(mapOf("page" to "1", "size" to Integer.MAX_VALUE))
        )
        // enqueue returns at once; on Android, Retrofit delivers these callbacks on the main
        // thread, so the adapter can be updated directly.
        XzRetrofitClient.zsGetRequestClient().getHotSay(getHeads(), map)
            .enqueue(object : Callback<HotTag.Bean> {
                override fun onFailure(call: Call<HotTag.Bean>, t: Throwable) {
                    toast(this@SayListAcTivity, "获取推荐话题列表失败")
                    LogUtils.e("获取推荐话题列表获取失败")
                }

                override fun onResponse(
                    call: Call<HotTag.Bean>,
                    response: Response<HotTag.Bean>
                ) {
                    if (response.isSuccessful) {
                        log("推荐话题列表获取成功")
                        // The !! throws if a successful response arrives with an empty body.
                        val bean = response.body()!!
                        log(bean.toString())
                        // setNewData replaces the adapter's whole list rather than appending to
                        // it.
                        adapter.setNewData(bean.data)
                    } else {
                        LogUtils.e("获取推荐话题列表失败，网络异常，请稍后再试")
                        toast(this@SayListAcTivity, "网络异常，请稍后再试")
                    }
                }
            })
    }
}
