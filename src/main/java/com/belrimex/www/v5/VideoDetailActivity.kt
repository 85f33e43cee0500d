/*
 * Full-screen detail page that stores the id extra in the shared videoDetailId before inflating
 * its layout, and resets it to an empty string when destroyed.
 */
package com.belrimex.www.v5

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.ImageView
import com.gyf.immersionbar.ImmersionBar
import com.belrimex.www.R
import com.belrimex.www.zww.videoDetailId

class VideoDetailActivity: AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assigned before setContentView, so anything created while inflating vda can already read
        // the id.
        videoDetailId = intent.getStringExtra("id")
        setContentView(R.layout.vda)
        ImmersionBar.with(this).fullScreen(true).init()
        this.findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        videoDetailId = ""
    }
}
