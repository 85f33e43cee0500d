/*
 * Lets the user write a common phrase of up to 200 characters and send it to the server. An
 * optional content extra prefills the editor, and every edit goes through onTextChanged to
 * refreshThisLenth, which updates the counter and trims any overflow. Tapping the right title
 * action sends the text with addCommonlyTips, and the screen closes only when the response body
 * reports code 0.
 */
package com.belrimex.www.v5

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.gyf.immersionbar.ImmersionBar
import com.belrimex.www.BaseActivity
import com.belrimex.www.R
import com.belrimex.www.zww.BaseRe
import com.belrimex.www.zww.addCommonlyTips
import com.belrimex.www.zww.toast
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AlwasMsgActivity : BaseActivity() {
    /**
     * Raw extra as received; it may be longer than 200 characters, since only the text placed in
     * the editor is cut.
     */
    var content: String? = null
    lateinit var tvThisLenth: TextView
    lateinit var et_input: EditText
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.aty_alwasmsg)
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarColor(R.color.white_color)
            .autoDarkModeEnable(true)
            .init()
        tvThisLenth = findViewById(R.id.tvThisLenth)
        et_input = findViewById(R.id.et_input)
        // The extra is optional. When it is present, the editor is prefilled with at most its first
        // 200 characters and their length shown; when absent, the field starts empty.
        content = intent.getStringExtra("content")
        content?.apply {
            et_input.setText(this.take(200))
            // Set by hand here because the TextWatcher is attached later in initListener, so this
            // setText does not reach refreshThisLenth.
            tvThisLenth.setText(et_input.length().toString())
        }
        initListener()
    }

    private fun initListener() {
        // Kept so the Retrofit callback can reach the Activity; inside the anonymous Callback,
        // this would mean the callback object.
        val activity = this
        findViewById<ImageView>(R.id.ivLeft).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tvRight).setOnClickListener {

            if (et_input.length() == 0) {
            } else {
                // The request runs asynchronously, so the screen stays open until the server
                // answers.
                addCommonlyTips(et_input.text.toString()).enqueue(object : Callback<BaseRe> {
                    override fun onFailure(call: Call<BaseRe>, t: Throwable) {

                    }

                    override fun onResponse(call: Call<BaseRe>, response: Response<BaseRe>) {
                        if (response.isSuccessful) {
                            // Only a body code of 0 shows the success toast and closes the screen.
                            if (response?.body()?.code == 0) {
                                toast(activity, "添加成功")
                                activity.finish()
                            }
                        }
                    }

                })
            }
        }
        et_input.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                refreshThisLenth()
            }

        })
    }

    private fun refreshThisLenth() {
        // Reads the editor's current length on each change, falling back to 0 if the text is null.
        tvThisLenth.setText("${et_input?.text?.length ?: 0}")
        // Text past the limit, typed or pasted, is cut back to its first 200 characters.
        // setText fires onTextChanged again, so the counter then reads 200.
        if (et_input.text.length > 200) {
            et_input.setText(et_input.text.toString().substring(0, 200))
        }
    }

}
