/*
 * Hosts a screen with three tabs, each showing the same activity-list fragment built with a
 * different integer "type" argument (0, 1, 2) that the fragment passes to its data request.
 * onCreate sets the layout and status bar first. initView must run before initListener and
 * initTab, because both use the lateinit views it assigns. Calling either of them earlier would
 * throw UninitializedPropertyAccessException.
 */
package com.belrimex.www

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.widget.ImageView
import com.flyco.tablayout.SlidingTabLayout
import com.gyf.immersionbar.ImmersionBar

class ActivitysList : BaseActivity() {
    lateinit var backIcon: ImageView
    lateinit var mSlidingTabLayout: SlidingTabLayout
    lateinit var mViewPager: ViewPager
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.actvitis)
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarColor(R.color.white_color)
            .autoDarkModeEnable(true)
            .init()
        initView()
        initListener()
        initTab()
    }
    private fun initTab() {
        // Titles are paired with the fragments below by position, so adding a tab means adding
        // both a title and a fragment in the same order.
        val ss = arrayOf("全部", "我参加的", "我发起的")
        mSlidingTabLayout.setViewPager(mViewPager, ss, this, arrayListOf(
            Fragment_Activities().also {
                val b = Bundle()
                b.putInt("type", 0)
                it.arguments = b
            }, Fragment_Activities().also {
                val b = Bundle()
                b.putInt("type", 1)
                it.arguments = b
            }, Fragment_Activities().also {
                val b = Bundle()
                b.putInt("type", 2)
                it.arguments = b
            }
        ))
    }

    private fun initListener() {
        backIcon.setOnClickListener {
            finish()
        }
    }

    private fun initView() {
        backIcon = findViewById(R.id.backIcon)
        mSlidingTabLayout = findViewById(R.id.mSlidingTabLayout)
        mViewPager = findViewById(R.id.mViewPager)
    }
}
