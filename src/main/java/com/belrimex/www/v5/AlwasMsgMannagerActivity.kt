/*
 * Shows the user's saved common phrases in reverse of the server's order and lets them add, open
 * or delete them. onResume calls getData each time the screen comes back, so after
 * AlwasMsgActivity finishes, the list and the count title are reloaded from getCommonlyTips. A tap
 * opens the phrase prefilled in AlwasMsgActivity. A long press asks for confirmation and calls
 * del, which removes the row locally on success. On first open a guide overlay highlights a view
 * and is marked as seen in shared preferences.
 */
package com.belrimex.www.v5

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.binioter.guideview.GuideBuilder
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gyf.immersionbar.ImmersionBar
import com.kongzue.dialog.util.BaseDialog
import com.kongzue.dialog.v3.MessageDialog
import com.belrimex.www.BaseActivity
import com.belrimex.www.R
import com.belrimex.www.utils.SharedPreferencesUtil
import com.belrimex.www.zww.AlwasBean
import com.belrimex.www.zww.BaseRe
import com.belrimex.www.zww.delCommonlyTips
import com.belrimex.www.zww.getCommonlyTips
import com.belrimex.www.zww.toast
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AlwasMsgMannagerActivity : BaseActivity() {
    /**
     * Built as a field initializer before onCreate; the listeners use
     * this@AlwasMsgMannagerActivity only when a row is clicked, after the Activity exists.
     */
    val adapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.msg_alwas2) {
        override fun convert(helper: BaseViewHolder?, item: String?) {
            helper?.setText(R.id.tvvvvvv, item)
        }
    }.apply {
        setOnItemClickListener { adapter, view, position ->
            val intent = Intent(this@AlwasMsgMannagerActivity, AlwasMsgActivity::class.java)
            // Passes the row text as the content extra, which AlwasMsgActivity cuts to 200
            // characters when it fills the editor.
            intent.putExtra("content", adapter.data[position] as String)
            startActivity(intent)
        }
        setOnItemLongClickListener { adapter, view, position ->
            val dialog = MessageDialog.build(this@AlwasMsgMannagerActivity)
            dialog.setAlign(BaseDialog.ALIGN.DEFAULT)
            dialog.setTitle("提示")
            dialog.setMessage("是否删除该常用语")
            dialog.setOkButton("删除")
            dialog.setCancelButton("取消")
            dialog.show()
            // Set after show(), replacing the label-only call above with a handler. It deletes the
            // phrase at the long-pressed position, captured when the dialog was built.
            dialog.setOkButton({ baseDialog, v ->
                del(adapter.data[position] as String, position)
                baseDialog.doDismiss()

                return@setOkButton true
            })
            true
        }
    }
    lateinit var tvAdd: TextView
    lateinit var mRecyclerView: RecyclerView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.aty_alwasmsg_mananage)
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarColor(R.color.white_color)
            .autoDarkModeEnable(true)
            .init()
        tvAdd = findViewById(R.id.tvAdd)
        mRecyclerView = findViewById<RecyclerView>(R.id.mRecyclerView)
        findViewById<ImageView>(R.id.ivLeft).setOnClickListener { finish() }
        mRecyclerView.layoutManager = LinearLayoutManager(this@AlwasMsgMannagerActivity)
        mRecyclerView.adapter = adapter
        // Passing a root attaches the inflated layout to a new RelativeLayout and returns that
        // wrapper, which becomes the empty view.
        adapter.setEmptyView(
            LayoutInflater.from(this).inflate(
                R.layout.empty_view,
                RelativeLayout(this)
            )
        )
        tvAdd.setOnClickListener {
            startActivity(Intent(this, AlwasMsgActivity::class.java))
        }
        // Defaults to true, so the guide appears on first open; onShown stores false, so later
        // opens skip it.
        val showGuide = SharedPreferencesUtil.getBoolean(this, "showGuide", true)
        if ((showGuide)) {
            val builder = GuideBuilder()
            builder.setTargetView(findViewById<View>(R.id.viewew))
                .setAlpha(150)
                .setHighTargetCorner(20)
                .setHighTargetPadding(10)
            builder.setOnVisibilityChangedListener(object :
                GuideBuilder.OnVisibilityChangedListener {
                override fun onShown() {
                    SharedPreferencesUtil.putBoolean(this@AlwasMsgMannagerActivity, "showGuide", false)
                }

                override fun onDismiss() {
                }

            })
            builder.addComponent(AlwasGuideView())
            val guide = builder.createGuide()
            guide.show(this@AlwasMsgMannagerActivity)
        }
    }

    override fun onResume() {
        super.onResume()
        // Refetches on every resume, which also picks up phrases added in AlwasMsgActivity.
        getData()
    }

    fun getData() {
        getCommonlyTips().enqueue(object : Callback<AlwasBean> {
            override fun onFailure(call: Call<AlwasBean>, t: Throwable) {
                toast(this@AlwasMsgMannagerActivity, "常用语获取异常," + t)
            }
            override fun onResponse(call: Call<AlwasBean>, response: Response<AlwasBean>) {
                if (response.isSuccessful) {
                    if (response?.body()?.code == 0) {
                        val data = response.body()?.data
                        // A null list hides the add button and leaves the title and rows as they
                        // were.
                        if (data == null) {
                            tvAdd.visibility = View.GONE
                            return
                        }
                        // The title shows the count against a cap of 15. Reaching 15 hides the add
                        // button; below 15 it shows again.
                        findViewById<TextView>(R.id.tvTitle).setText("管理常用语${data.size}/15")
                        tvAdd.visibility = if (data.size == 15) View.GONE else View.VISIBLE
                        // The adapter holds this reversed list, so the positions passed to del
                        // index the same order the user sees.
                        adapter.setNewData(response.body()?.data?.reversed())
                        return
                    }
                }
                // Reached for a non-2xx response or for a body code other than 0.
                toast(this@AlwasMsgMannagerActivity, "常用语获取异常,网络异常")
            }
        })
    }

    /**
     * Deletes by the phrase text itself, not by an id. On success it removes the row at position
     * locally without refetching.
     */
    fun del(content: String, position: Int) {
        delCommonlyTips(content).enqueue(object : Callback<BaseRe> {
            override fun onFailure(call: Call<BaseRe>, t: Throwable) {
                toast(this@AlwasMsgMannagerActivity, "常用语获取异常," + t)

            }

            override fun onResponse(call: Call<BaseRe>, response: Response<BaseRe>) {
                if (response.isSuccessful) {
                    if (response?.body()?.code == 0) {
                        try {
                            // If position no longer fits the current list, for example after a
                            // reload shrank it, the exception falls through to getData, which
                            // reloads everything.
                            adapter.remove(position)
                            findViewById<TextView>(R.id.tvTitle).setText("管理常用语${adapter.data.size}/15")
                            // After a deletion the count is below 15, so the add button is shown
                            // again.
                            tvAdd.visibility = View.VISIBLE
                        } catch (e: Exception) {
                            getData()
                        }
                    } else {
                        toast(this@AlwasMsgMannagerActivity, "网络异常")
                    }
                } else {
                    toast(this@AlwasMsgMannagerActivity, "网络异常")
                }
            }
        })
    }
}
