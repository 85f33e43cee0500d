/*
 * Shows a list fetched by getJLG in a RecyclerView and lets the user filter it by two tabs and a
 * keyboard search. The fields type and keyWords hold the current filters, the tab and search
 * listeners set them, and getData reads both for every reload. Tapping an item asks for
 * confirmation, then returns its picture, name and id to the launching screen with result code 251
 * and closes.
 */
package com.belrimex.www.zww

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gyf.immersionbar.ImmersionBar
import com.kongzue.dialog.v3.MessageDialog
import com.shehuan.niv.NiceImageView
import com.belrimex.www.BaseActivity
import com.belrimex.www.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class JLGActivity : BaseActivity() {
    lateinit var mRecyclerView: RecyclerView
    /**
     * Each row shows the item's picture, name and sales count, plus a customer count taken from
     * the size of setup; for example, a setup of 3 entries shows "3客户", and a null or empty setup
     * shows "0客户".
     */
    val adapter = object : BaseQuickAdapter<JLGGG.DataX, BaseViewHolder>(R.layout.item_jlg) {
        override fun convert(helper: BaseViewHolder?, item: JLGGG.DataX?) {
            helper?.getView<NiceImageView>(R.id.nicev)?.let { it.loadImage(item?.goodsdata?.pic) }
            helper?.setText(R.id.tvContent,item?.goodsdata?.name)
            helper?.setText(R.id.kh,"${if (item?.setup?.isNotEmpty() == true) "${item?.setup?.size}客户" else "0客户"}")
            helper?.setText(R.id.salecount,"${item?.salecount}份")
        }

    }
    /**
     * Both filters persist between reloads, so switching tabs keeps the last searched keyword and
     * a new search stays on the current tab.
     */
    var keyWords: String?=null
    var type: String? = null
    lateinit var tvLeft: TextView
    lateinit var tvRight: TextView
    lateinit var etSearch: EditText
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.jlgaty)
        ImmersionBar.with(this)
            .statusBarColor(R.color.main_bg_color)     //状态栏颜色
            .fitsSystemWindows(true)
            .autoDarkModeEnable(true)
            .init()
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
        mRecyclerView = findViewById(R.id.mRecyclerView)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = adapter
        adapter.emptyView = emptyView
        adapter.setOnItemClickListener{ _, _, i ->
            MessageDialog.build(this)
                .setTitle("提示")
                .setMessage("是否分享该接龙购")
                .setOkButton("分享") { dialog, _ ->
                    val intent = Intent()
                    // Position i is read only when the share button is pressed, so the extras come
                    // from whatever list the adapter holds at that moment.
                    intent.putExtra("pic",adapter.data[i].goodsdata.pic)
                    intent.putExtra("name",adapter.data[i].goodsdata.name)
                    // shortid is sent as a string, so the receiver must read the "id" extra as a
                    // String.
                    intent.putExtra("id",adapter.data[i].goodsdata.shortid.toString())
                    // The launching activity receives these extras under result code 251, and
                    // finish() then closes this screen.
                    setResult(251,intent)
                    finish()
                    true
                }
                .setCancelButton("取消")
                .show()
        }
        tvRight = findViewById(R.id.tvRight)
        tvLeft = findViewById(R.id.tvLeft)
        etSearch = findViewById(R.id.etSearch)
        tvLeft.setOnClickListener{
            // A null type means the left tab, and the request then goes out with no type value.
            type = null
            getData()

        }
        tvRight.setOnClickListener{
            type = "2"
            getData()

        }
        // Only the keyboard's search action takes the typed keyword and reloads; returning false for
        // other actions leaves them to the default handling.
        etSearch.setOnEditorActionListener { _, i, _ ->
            when (i) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    keyWords = etSearch.text.toString()
                    getData()
                    true
                }
                else -> {
                    false
                }
            }
        }
        // The first load runs with both filters still null.
        getData()
    }

    /**
     * Each call starts a new request with the current type and keyword; responses replace the list in arrival
     * order, so an earlier slower request can overwrite a newer one.
     */
    fun getData(){
        getJLG(type, keyWords).enqueue(object : Callback<JLGGG.JLGG>{
            override fun onResponse(call: Call<JLGGG.JLGG>, response: Response<JLGGG.JLGG>) {
                // The list is replaced only when the HTTP call succeeds and the body's code is 0;
                // any other outcome shows a toast with the server's errorMessage.
                if (response.isSuccessful && response.body()?.code == 0 ) {
                    adapter.setNewData(response.body()?.data?.data)
                } else {
                    toast(this@JLGActivity, "接龙购获取失败,${response.body()?.errorMessage}")
                }
            }

            override fun onFailure(call: Call<JLGGG.JLGG>, t: Throwable) {
                // This covers network and parsing failures, and the toast shows the throwable's
                // text.
                toast(this@JLGActivity, "接龙购获取失败,$t")
            }

        })

    }

}
