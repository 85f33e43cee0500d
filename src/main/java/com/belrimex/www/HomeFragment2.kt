/*
 * Builds a home screen with eight tab pages in a ViewPager, a featured-project header and a
 * four-column project grid. onCreateView binds the views, creates one HomeContentFragment per tab
 * title and wires every navigation tap to WebViewPage, with a route string in the "url" extra.
 * onViewCreated then starts the two Retrofit requests, whose callbacks fill the header and the
 * grid, and runs the guide check. Pull-to-refresh is passed to the fragment of the current pager
 * page. A SharedPreferences flag stops the guide check once the guide activity has been opened.
 */
package com.belrimex.www

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.flyco.tablayout.SlidingTabLayout
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.trello.navi2.component.support.NaviFragment
import com.belrimex.www.actguide.ProjectGuideActivity
import com.belrimex.www.api.XzRetrofitClient
import com.belrimex.www.utils.LogUtils
import com.belrimex.www.v5.view.CircleImageView
import com.belrimex.www.zww.ProjectGuide
import com.belrimex.www.zww.WebViewPage
import com.belrimex.www.zww.ckProject
import com.belrimex.www.zww.getHeads
import com.belrimex.www.zww.loadImage
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import www.HomeTopBaseData
import www.HomeTopData2BaseBean
import www.HomeTopData2DataX

  class HomeFragment2 : NaviFragment() {

   lateinit var mSlidingTabLayout: SlidingTabLayout
   lateinit var smart: SmartRefreshLayout
   lateinit var mViewPager: ViewPager
   lateinit var rlTop: RelativeLayout
   lateinit var rv_top: RecyclerView
   lateinit var app_bar: AppBarLayout
   lateinit var topView: LinearLayout
   lateinit var topLeftIv: CircleImageView
   /**
    * Holds one page fragment per tab title, in title order, so a pager position is also an index
    * into this list.
    */
   val fmts: ArrayList<HomeContentFragment> = arrayListOf()

   override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
      super.onCreateView(inflater, container, savedInstanceState)
      val mView = inflater.inflate(R.layout.home2, container, false)
      mSlidingTabLayout = mView.findViewById(R.id.tl_2)
      smart = mView.findViewById(R.id.smart)
      rlTop = mView.findViewById(R.id.rlTop)
      // Only pull-down refresh is active; load-more is switched off for this layout.
      smart.setEnableRefresh(true)
      smart.setEnableLoadMore(false)
      mViewPager = mView.findViewById(R.id.viewpager)
      val titles = arrayOf("关注", "推荐", "市场", "项目", "活动", "会议", "接龙", "直播")
      // mapTo appends one HomeContentFragment per title, so titles[i] and fmts[i] describe the
      // same page.
      titles.mapTo(fmts) { HomeContentFragment(it) }
      // The list is copied into an ArrayList<Fragment> because setViewPager takes that type rather
      // than a list of HomeContentFragment.
      mSlidingTabLayout.setViewPager(mViewPager, titles, activity, ArrayList<Fragment>(fmts))
      // The refresh goes to the fragment on screen, which receives the refresh layout itself. For
      // example, with the third tab selected, fmts[2].onRefresh(smart) runs.
      smart.setOnRefreshListener { fmts[mViewPager.currentItem].onRefresh(smart) }
      rv_top = mView.findViewById(R.id.rv_top)
      app_bar = mView.findViewById(R.id.app_bar)
      mView.findViewById<RelativeLayout>(R.id.toNext1).setOnClickListener {
         val web = Intent(activity, WebViewPage::class.java)
         web.putExtra("url", "/pages/union/projectList/projectList")
         startActivity(web)
      }
      mView.findViewById<ImageView>(R.id.homeJumpBt).setOnClickListener {
         val web = Intent(activity, WebViewPage::class.java)
         web.putExtra("url", "/pages/union/dynamicPublish/dynamicPublish")
         startActivity(web)
      }
      // Any editor action opens the project list with the typed text placed as-is after keyword=,
      // so typing abc opens /pages/union/projectList/projectList?keyword=abc.
      mView.findViewById<EditText>(R.id.searchInput).setOnEditorActionListener { textView: TextView, actionId: Int, keyEvent: KeyEvent? ->
         var keyWord = ""
         // If reading the text throws, keyWord stays empty and the page still opens.
         try {
            keyWord = textView.text.toString()
         } catch (e: Exception) {
         }
         val web = Intent(activity, WebViewPage::class.java)
         web.putExtra("url", "/pages/union/projectList/projectList?keyword=$keyWord")
         startActivity(web)
         // The returned Boolean tells the editor whether the action was consumed: true only for
         // the search key.
         actionId == EditorInfo.IME_ACTION_SEARCH
      }
      topView = mView.findViewById(R.id.topView)
      topLeftIv = mView.findViewById(R.id.topLeftIv)
      return mView
   }

   /**
    * The requests start here rather than in onCreateView because their callbacks write into the
    * lateinit views bound there.
    */
   override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
      super.onViewCreated(view, savedInstanceState)
      loadTopProject()
      loadProjectList()
      showProjectGuideView()
   }

   private fun loadTopProject() {
      // The request body is a JSON string, {"account":1}, nested as one value inside the outer
      // form map.
      val requestData = Gson().toJson(mapOf(
         "account" to 1
      ))
      val datas = mapOf(
         "requestSystem" to "",
         "requestUri" to "/projectapi/getTopProject",
         "requestData" to requestData
      )
      val head = getHeads()
      XzRetrofitClient.zsGetRequestClient()
         .getHomeData(head, datas).enqueue(object : Callback<HomeTopBaseData> {
            override fun onFailure(call: Call<HomeTopBaseData>, t: Throwable) {
               t.printStackTrace()
               LogUtils.d("请求失败！")
            }

            // Each view?. lookup is skipped if the fragment has no view by the time the response
            // arrives. topLeftIv, rlTop and topView are read from the lateinit fields instead.
            override fun onResponse(call: Call<HomeTopBaseData>, response: Response<HomeTopBaseData>) {
               LogUtils.d("制定数据请求成功")
               response.body()?.data?.let {
                  loadImage(topLeftIv, it.headpic, 102, 138)
                  view?.findViewById<TextView>(R.id.topTitle1)?.text = it.title
                  view?.findViewById<TextView>(R.id.topTitle2)?.text = it.abstract
                  view?.findViewById<ImageView>(R.id.ivHead1)?.let { iv -> loadImage(iv, it.masterpic) }
                  view?.findViewById<TextView>(R.id.tvName1)?.text = it.mastername
                  view?.findViewById<TextView>(R.id.tvNameTitle1)?.text = "创始人"
                  var tag = ""
                  // Each tag gets a leading # and a trailing space, so tags ["a","b"] become "#a
                  // #b ".
                  it.tags.forEach { str ->
                     tag += "#$str "
                  }
                  view?.findViewById<TextView>(R.id.tags1)?.text = tag
                  // With no activity attached to the project, both the activity row and the view
                  // under tioView are hidden instead of being left empty.
                  if (it.activity != null) {
                     view?.findViewById<TextView>(R.id.learbTitle)?.text = it.activity.title
                     view?.findViewById<TextView>(R.id.learbTime)?.text = it.activity.beginDate
                  } else {
                     rlTop.visibility = View.GONE
                     view?.findViewById<View>(R.id.tioView)?.visibility = View.GONE
                  }
                  view?.findViewById<TextView>(R.id.joinNumber)?.text = it.joinnum.toString()
                  // The header stays hidden until data arrives, and its click opens the detail
                  // page for this project's _id.
                  topView.visibility = View.VISIBLE
                  topView.setOnClickListener { _ ->
                     val web = Intent(activity, WebViewPage::class.java)
                     web.putExtra("url", "/pages/union/projectDetail/projectDetail?id=${it._id}")
                     startActivity(web)
                  }
               }
            }

         })
   }
   /**
    * Binds each grid cell: an 82×109 head picture, the title, and the join count with the 人加入
    * suffix, so a joinnum of 5 shows "5人加入".
    */
   val topHAdapter: BaseQuickAdapter<HomeTopData2DataX, BaseViewHolder> = object : BaseQuickAdapter<HomeTopData2DataX, BaseViewHolder>(R.layout.top_h) {
      override fun convert(holder: BaseViewHolder, item: HomeTopData2DataX) {
         loadImage(holder.getView<ImageView>(R.id.civ2), item.headpic, 82, 109)
         holder.setText(R.id.topRvT1, item.title)
            .setText(R.id.topRvJoin, "${item.joinnum}人加入")
      }
   }

   private fun loadProjectList() {
      val requestData = Gson().toJson(mapOf(
         "account" to 1
      ))
      val datas = mapOf(
         "requestSystem" to "",
         "requestUri" to "/projectapi/getProjectList",
         "requestData" to requestData
      )
      val head = getHeads()
      XzRetrofitClient.zsGetRequestClient()
         .getProjectList(head, datas).enqueue(object : Callback<HomeTopData2BaseBean> {
            override fun onFailure(call: Call<HomeTopData2BaseBean>, t: Throwable) {
               t.printStackTrace()
               LogUtils.d("请求失败！")
            }

            override fun onResponse(call: Call<HomeTopData2BaseBean>, response: Response<HomeTopData2BaseBean>) {
               LogUtils.d("请求成功")
               // The layout manager, adapter and click listener are set again on each successful
               // response, and setNewData replaces the previous rows.
               response.body()?.data?.let { projectPage ->
                  rv_top.visibility = View.VISIBLE
                  rv_top.layoutManager = GridLayoutManager(context, 4)
                  rv_top.adapter = topHAdapter
                  topHAdapter.setNewData(projectPage.data)
                  topHAdapter.setOnItemClickListener { adapter, view, position ->
                     val web = Intent(activity, WebViewPage::class.java)
                     // The id comes from the adapter's item at the clicked position, so a click
                     // opens the detail page of the project in that cell.
                     web.putExtra("url", "/pages/union/projectDetail/projectDetail?id=${topHAdapter.getItem(position)?._id}")
                     startActivity(web)
                  }
               }
            }

         })
   }

   /**
    * Ends only the pull-to-refresh animation.
    */
   fun finishRefresh() {
      smart.finishRefresh()
   }

   private fun showProjectGuideView() {
      // A stored true means the guide has already been opened, and no request is made.
      var isShow = SPUtils.getInstance().getBoolean("showProjectGuide", false)
      if (!isShow) {
         // Failures are ignored, so the flag stays false and the next call sends the request
         // again.
         ckProject().enqueue(object : retrofit2.Callback<ProjectGuide> {
            override fun onFailure(call: Call<ProjectGuide>, t: Throwable) {
            }

            override fun onResponse(call: Call<ProjectGuide>, response: Response<ProjectGuide>) {
               // The guide is opened only when isagent equals 1 and the tab is still attached;
               // failures and other cases leave the flag unset so a later check can retry.
               if (response?.body()?.data?.isagent == 1 && isAdded) {
                  startActivity(Intent(context, ProjectGuideActivity::class.java))
                  // Passing 0 for both animations opens the guide with no transition.
                  activity?.overridePendingTransition(0, 0)
                  // The flag is stored after the activity starts, so later calls from
                  // onViewCreated or onHiddenChanged skip the request.
                  SPUtils.getInstance().put("showProjectGuide", true)
               }
            }

         })
      }
   }

   /**
    * Each time the fragment is shown again after being hidden, the guide check runs again unless
    * the flag is already set.
    */
   override fun onHiddenChanged(hidden: Boolean) {
      super.onHiddenChanged(hidden)
      if (!hidden) {
         showProjectGuideView()
      }
   }
}
