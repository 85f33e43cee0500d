/*
 * Builds a home screen that binds a sliding tab strip to a view pager and wires three buttons. The
 * pager's pages come from fragments by position, and its tab labels come from titles at the same
 * positions. onCreateView must call initView before initData, because initData reads the lateinit
 * vp and sltab that initView assigns. The buttons open a two-item share dialog, finish the host
 * activity, or open WebViewPage at a search URL.
 */
package com.belrimex.www.zww.news

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import com.flyco.tablayout.SlidingTabLayout
import com.gyf.immersionbar.ImmersionBar
import com.kongzue.dialog.v3.ShareDialog
import com.belrimex.www.R
import com.belrimex.www.data.XzConfig
import com.belrimex.www.zww.WebViewPage
import com.belrimex.www.zww.log

class HomeFragment : Fragment() {
    lateinit var sltab: SlidingTabLayout
    lateinit var syss: ImageView
    lateinit var syzb: ImageView
    lateinit var vp: ViewPager
    /**
     * getCount returns this list's size, so the pager has one page per entry. Each page's title is
     * read from titles at the same index.
     */
    val fragments = arrayListOf<Fragment>()
    val titles = arrayListOf<String>("好友", "关注", "推荐")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        var view = inflater.inflate(R.layout.home, null)
        initView(view)
        initData()
        return view
    }

    private fun initData() {


        // Uses childFragmentManager because the page fragments are nested inside this fragment
        // rather than the activity.
        vp.adapter =object : FragmentPagerAdapter(childFragmentManager) {

            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }

            override fun getPageTitle(position: Int): CharSequence {
                return titles[position]
            }

            // Pages are never destroyed, so their fragments stay alive
            override fun destroyItem(container: View, position: Int, `object`: Any) {
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            }
        }
        sltab.setViewPager(vp)
        // Index 2 is the third position, whose title is the third entry of titles.
        vp.currentItem = 2
    }


    private fun initView(view: View) {
        ImmersionBar.with(this)
            .titleBar(R.id.statebar)
            .init()
        syzb = view.findViewById<ImageView>(R.id.syzb)
        sltab = view.findViewById(R.id.sltab)

        syss = view.findViewById(R.id.syss)
        vp = view.findViewById(R.id.vp)
        view.findViewById<Button>(R.id.btTest).setOnClickListener {
            ShareDialog.show(activity as AppCompatActivity, listOf(
                ShareDialog.Item(activity, R.mipmap.logo, "发布视频"),
                ShareDialog.Item(activity, R.mipmap.logo, "编辑视频")
            ), object : ShareDialog.OnItemClickListener {
                // The index and item are ignored, so either entry only dismisses the dialog before
                // returning true.
                override fun onClick(dialog: ShareDialog?, index: Int, item: ShareDialog.Item?): Boolean {
                    dialog?.doDismiss()
                    return true
                }
            }).setTitle("发布视频")
        }
        syzb.setOnClickListener {
            // Because of the safe call, nothing happens if the fragment is detached.
            activity?.finish()
        }
        syss.setOnClickListener {
            val intent = Intent(activity, WebViewPage::class.java)
            intent.putExtra("url", XzConfig.BASE_URL + "/p/manage/search/search")
            // NEW_TASK lets the start call proceed from a non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity?.startActivity(intent)
        }
    }

    /**
     * Logs each visibility change.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        log("首页是否可见"+isVisibleToUser)
    }

}
