/*
 * Shows one tab of a home feed, where the tab title picks which list is loaded. It shows posts
 * through bottomAdapter, or, on the 关注 tab when the checkFocus count is not positive, shop rows
 * through bottomLikeAdapter. Loading starts in onViewCreated, continues from the fragment's own
 * load-more listener, and restarts when a caller passes its layout to onRefresh; the shared page
 * field tracks the next page for whichever list is showing. Every request is a map of
 * requestSystem, requestUri and Gson-encoded requestData, sent through XzRetrofitClient with
 * getHeads(). Taps mostly become app routes opened in WebViewPage, while likes, follows, comments,
 * deletes and shares go through the private helpers.
 */
package com.belrimex.www

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.ClipboardUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.codingending.popuplayout.PopupLayout
import com.google.gson.Gson
import com.kongzue.dialog.v3.MessageDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.trello.navi2.component.support.NaviFragment
import com.belrimex.www.actpreviewimage.PreviewActivity
import com.belrimex.www.api.XzRetrofitClient
import com.belrimex.www.data.XzConfig
import com.belrimex.www.v5.view.CircleImageView
import com.belrimex.www.zww.WebViewPage
import com.belrimex.www.zww.buildImageUrl
import com.belrimex.www.zww.getHeads
import com.belrimex.www.zww.loadImage
import com.belrimex.www.zww.log
import com.belrimex.www.zww.toast
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

import me.shaohui.bottomdialog.BottomDialog

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import www.BottomBaseDataBean
import www.BottomDataX
import www.ImageBean
import www.LikeBean
import www.LikedBean
import www.MyLikeDataX

class HomeContentFragment() : NaviFragment() {
    // The title is kept in the arguments, so a fragment that the system re-creates keeps its feed.
    constructor(title: String) : this() {
        arguments = Bundle().apply { putString("title", title) }
    }
    /**
     * An empty or missing title matches none of the named tabs in loadDynamicList, so it falls to
     * the last branch and is sent as cityname "".
     */
    val title: String get() = arguments?.getString("title") ?: ""
    /**
     * Assigned in onCreateView. Every load touches it, so no load may run before the view exists;
     * viewsCreated guards that in onRefresh.
     */
    lateinit var rvBottom: RecyclerView
    /**
     * Declared without an initializer and assigned in the init block. Kotlin runs property
     * initializers and init blocks in declaration order, so bottomAdapter already exists when init
     * runs.
     */
    val bottomLikeAdapter: BaseQuickAdapter<MyLikeDataX, BaseViewHolder>
    /**
     * A 1-based page number shared by both feeds. A refresh resets it to 1 and each load-more adds
     * 1 before the request, so a refresh followed by two load-mores asks for page 3.
     */
    var page = 1
    /**
     * Set once the layout is inflated. onRefresh ignores calls until then, because the loads need
     * rvBottom and smartRefesh.
     */
    var viewsCreated = false
    /**
     * The fragment's own layout. Only its load-more is used, because refresh is switched off in
     * onCreateView.
     */
    lateinit var smartRefesh: SmartRefreshLayout
    /**
     * Binds one post per row. Whether the post has media, and its type, decide which embedded
     * section is visible: the image grid with an info card, llSec, llShopByNoPic, llMeeting or the
     * live block.
     */
    val bottomAdapter: BaseQuickAdapter<BottomDataX, BaseViewHolder> =
        object : BaseQuickAdapter<BottomDataX, BaseViewHolder>(
            R.layout.bottom_content_home,

            ) {
            // Runs on every bind, including for recycled holders. For that reason maxLines goes
            // back to 3 below, and each branch sets the visibility of every section it owns.
            override fun convert(helper: BaseViewHolder, item: BottomDataX) {
                // Only ids registered here reach onItemChildClickListener below; a tap on any
                // other child view never gets to that listener.
                helper.addOnClickListener(R.id.tvTitle)
                helper.addOnClickListener(R.id.itemCiv)
                helper.addOnClickListener(R.id.tvTitleRight)
                helper.addOnClickListener(R.id.goodsView)
                helper.addOnClickListener(R.id.tvAddBtV4)
                helper.addOnClickListener(R.id.live)
                helper.addOnClickListener(R.id.llSec)
                helper.addOnClickListener(R.id.llMeeting)
                helper.addOnClickListener(R.id.llShopByNoPic)
                helper.addOnClickListener(R.id.clickComm)
                helper.addOnClickListener(R.id.clickLike)
                helper.addOnClickListener(R.id.share)
                val tvTContent = helper.getView<TextView>(R.id.tvTContent)
                tvTContent.maxLines = 3

                helper.setText(R.id.tvTitle, item.username)
                    .setText(R.id.tvTContent, item.content)
                    .setText(R.id.addDate, item.addtime)
                    .setText(R.id.praisenum, item.praisenum.toString() + "赞")
                    .setText(
                        R.id.tvTitleRight, (if (item.isfocus == null || item.isfocus!! != 0) {
                            if (item.ismy == 1) "删除" else ""
                        } else "关注TA")
                    )

                val expandToggle = helper.getView<TextView>(R.id.tvvvvv)

                // String.length counts UTF-16 chars, so a 51-char post gets the expand toggle and
                // a 50-char post does not.
                if (item.content.length > 50) {
                    expandToggle.visibility = View.VISIBLE
                } else {
                    expandToggle.visibility = View.GONE
                }
                // The toggle's own text is the only state here: "展开" switches to 100 lines and
                // "收起", anything else switches back to 3 lines and "展开".
                expandToggle.setOnClickListener {
                    if (expandToggle.text == "展开") {
                        tvTContent.maxLines = 100
                        expandToggle.text = "收起"
                    } else {
                        tvTContent.maxLines = 3
                        expandToggle.text = "展开"
                    }
                }

                val headImg = helper.getView<CircleImageView>(R.id.itemCiv)
                headImg.loadImage(item.headpic)

                // Only ispraise == 1 shows the liked icon; 0 or any other value shows the other
                // drawable.
                helper.getView<ImageView>(R.id.ivLike)
                    .setImageResource(if (item.ispraise == 1) R.drawable.shouyedianzan else R.drawable.dislike)

                var rvGrid = helper.getView<RecyclerView>(R.id.rvGrid)
                val goodsView = helper.getView<LinearLayout>(R.id.goodsView)
                val llMeeting = helper.getView<LinearLayout>(R.id.llMeeting)
                val llShopByNoPic = helper.getView<LinearLayout>(R.id.llShopByNoPic)
                val llSec = helper.getView<LinearLayout>(R.id.llSec)
                val rvComm = helper.getView<RecyclerView>(R.id.rv_comm)
                val liveView = helper.getView<LinearLayout>(R.id.live)

                // Elvis binds tighter than >, so this reads (pics?.size ?: 0) > 0. A post with
                // photos or a video takes the grid path, and every other post takes the
                // type-specific block in the else branch.
                if (item.pics?.size ?: 0 > 0 || item.videoFile != null) {
                    rvGrid.visibility = View.VISIBLE
                    llSec.visibility = View.GONE
                    llShopByNoPic.visibility = View.GONE
                    llMeeting.visibility = View.GONE
                    liveView.visibility = View.GONE
                    // Photo posts get a 3-column grid; a video post gets a 2-column grid for its
                    // single cover entry.
                    if (item.videoFile == null) {
                        rvGrid.layoutManager = GridLayoutManager(this@HomeContentFragment.activity, 3)
                    } else {
                        rvGrid.layoutManager = GridLayoutManager(this@HomeContentFragment.activity, 2)
                    }
                    // Recycled grids keep their decorations, so the two dividers are added only
                    // when none exist; otherwise each rebind would stack more lines.
                    if (rvGrid.itemDecorationCount == 0) {
                    rvGrid.addItemDecoration(
                        DividerItemDecoration(
                            this@HomeContentFragment.context,
                            DividerItemDecoration.VERTICAL
                        )
                    )
                    rvGrid.addItemDecoration(
                        DividerItemDecoration(
                            this@HomeContentFragment.context,
                            DividerItemDecoration.HORIZONTAL
                        )
                    )
                    }
                    // A new GridItemAdapter is made on each bind, so the click listener below
                    // captures this row's item rather than one left over in a recycled holder.
                    val imageAdapter = GridItemAdapter()

                    rvGrid.adapter =
                        imageAdapter.apply {
                            // Photos become entries with false as the second argument. With no
                            // photos, one entry is built from the video's cover pic with true, and
                            // an empty string if the video or its pic is null.
                            if (item.pics != null && item.pics.size > 0) {
                                val imgs = mutableListOf<ImageBean>()
                                item.pics!!.forEach {
                                    imgs.add(ImageBean(it, false))
                                }
                                setNewData(imgs)
                            } else {
                                setNewData(
                                    arrayListOf(
                                        ImageBean(
                                            item.videoFile?.pic ?: "",
                                            true
                                        )
                                    )
                                )
                            }

                            // Only posts without a video open the preview, so a tap on a video
                            // post's grid does nothing here.
                            setOnItemClickListener { adapter, view, position ->
                                if (item.videoFile == null) {
                                    val intent =
                                        Intent(
                                            this@HomeContentFragment.activity,
                                            PreviewActivity::class.java
                                        )
                                    intent.putExtra("currentIndex", position)
                                    // PreviewActivity receives full URLs in grid order, with
                                    // currentIndex pointing at the tapped entry. With three photos
                                    // and a tap on the second, currentIndex is 1 and data holds
                                    // three URLs.
                                    val array =
                                        Array<String?>(adapter.data.size) { null }
                                    for ((index, value) in adapter.data.withIndex()) {
                                        array[index] = (value as ImageBean).pic.buildImageUrl()
                                    }

                                    intent.putExtra("data", array)
                                    // The activity is started with FLAG_ACTIVITY_NEW_TASK and then
                                    // given the scale_enter/push_keepstate transition.
                                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                    startActivity(intent)
                                    this@HomeContentFragment.activity?.overridePendingTransition(
                                        R.anim.scale_enter,
                                        R.anim.push_keepstate
                                    )
                                }
                            }
                        }
                    // With media present, the info card sits under the grid and its content
                    // depends on type. An unknown type hides the card and all three of its fields.
                    if (item.infoData != null) {
                        goodsView.visibility = View.VISIBLE
                        val price_v4 = helper.getView<TextView>(R.id.price_v4)
                        val count_v4 = helper.getView<TextView>(R.id.count_v4)
                        val tvAddBtV4 = helper.getView<TextView>(R.id.tvAddBtV4)
                        when (item.type) {
                            "solitaire" -> {
                                helper.getView<ImageView>(R.id.itemCiv4).loadImage(item.infoData?.goodsInfo?.pic ?: "")
                                helper.setText(R.id.shopName, item.infoData?.goodsInfo?.name ?: "")
                                tvAddBtV4.visibility = View.VISIBLE
                                price_v4.visibility = View.VISIBLE
                                count_v4.visibility = View.VISIBLE
                                price_v4.text = "价格：¥" + item.infoData?.goodsInfo?.price
                                // Counts only show above 2: salecount 2 leaves the field blank,
                                // and 3 gives "已接：3次". A missing salecount counts as 0.
                                if ((item.infoData?.goodsInfo?.salecount ?: 0) > 2) {
                                    count_v4.text = "已接：" + item.infoData?.goodsInfo?.salecount + "次"
                                } else {
                                    count_v4.text = ""
                                }
                            }
                            "goods", "supplygoods" -> {
                                // goods and supplygoods read name, pic, price and salecount
                                // directly from infoData, while solitaire reads them from
                                // infoData.goodsInfo.
                                tvAddBtV4.visibility = View.VISIBLE
                                price_v4.visibility = View.VISIBLE
                                count_v4.visibility = View.VISIBLE
                                helper.getView<ImageView>(R.id.itemCiv4).loadImage(item.infoData?.pic)
                                helper.setText(R.id.shopName, item.infoData?.name)
                                price_v4.text = "价格：¥" + item.infoData?.price
                                if ((item.infoData?.salecount ?: 0) > 2) {
                                    count_v4.text = "销量：" + item.infoData?.salecount
                                } else {
                                    count_v4.text = ""
                                }
                            }
                            "activity" -> {
                                helper.getView<ImageView>(R.id.itemCiv4).loadImage(item.infoData?.pic)
                                helper.setText(R.id.shopName, item.infoData?.title)
                                // activity, meeting and live cards show only an image and a title;
                                // the price, count and add button are hidden.
                                price_v4.visibility = View.GONE
                                count_v4.visibility = View.GONE
                                tvAddBtV4.visibility = View.GONE
                            }
                            "meeting" -> {
                                helper.getView<ImageView>(R.id.itemCiv4).loadImage(item.infoData?.pic)
                                helper.setText(R.id.shopName, item.infoData?.title)
                                price_v4.visibility = View.GONE
                                count_v4.visibility = View.GONE
                                tvAddBtV4.visibility = View.GONE
                            }
                            "live" -> {
                                helper.getView<ImageView>(R.id.itemCiv4)
                                    .loadImage((item.infoData?.pic ?: ""), 20, 20)
                                helper.setText(R.id.shopName, (item.infoData?.title ?: ""))
                                price_v4.visibility = View.GONE
                                count_v4.visibility = View.GONE
                                tvAddBtV4.visibility = View.GONE
                            }
                            else -> {
                                goodsView.visibility = View.GONE
                                price_v4.visibility = View.GONE
                                count_v4.visibility = View.GONE
                                tvAddBtV4.visibility = View.GONE
                            }
                        }
                    } else {
                        goodsView.visibility = View.GONE
                    }
                } else {
                    // Without media, the grid and the card are hidden, and at most one type
                    // section is shown.
                    rvGrid.visibility = View.GONE
                    goodsView.visibility = View.GONE

                    when (item.type) {
                        "solitaire" -> {
                            llSec.visibility = View.VISIBLE
                            llShopByNoPic.visibility = View.GONE
                            llMeeting.visibility = View.GONE
                            liveView.visibility = View.GONE
                            helper.getView<CircleImageView>(R.id.itemCivSec).loadImage(item.infoData?.goodsInfo?.pic,283,140)
                            // Assigning paint.flags replaces every other flag on that paint with
                            // the strike-through flag alone.
                            helper.getView<TextView>(R.id.tcPriceOld).paint.flags =
                                Paint.STRIKE_THRU_TEXT_FLAG    //中划线
                            helper.setText(R.id.seText, item.infoData?.goodsInfo?.name ?: "")

                            helper.setText(
                                R.id.tcPriceOld,
                                "原价：¥" + item.infoData?.goodsInfo?.price
                            )
                                .setText(
                                    R.id.price_1,
                                    "¥" + item.infoData?.nowprice
                                )
                            val willPrice = helper.getView<TextView>(R.id.willPrice)
                            val tvyx1 = helper.getView<TextView>(R.id.tvyx1)
                            val tvyx2 = helper.getView<TextView>(R.id.tvyx2)
                            // A lowprice above 0 shows that number with both tvyx labels; 0, a
                            // negative value or a missing value hides them and shows "已经最低价".
                            if ((item.infoData?.lowprice ?: 0.00) > 0) {
                                tvyx1.visibility = View.VISIBLE
                                tvyx2.visibility = View.VISIBLE
                                willPrice.text = item.infoData?.lowprice.toString()

                            } else {
                                tvyx1.visibility = View.GONE
                                tvyx2.visibility = View.GONE
                                willPrice.text = "已经最低价"
                            }
                            val progress = helper.getView<ProgressBar>(R.id.progress)
                            // The percentage is nowpreferential / maxprice * 100, truncated: 30
                            // and 120 give 25. When both are missing, 0.0/0.0 is NaN and toInt()
                            // gives 0.
                            progress.setProgress(
                                    (((item.infoData?.nowpreferential ?: 0.00) / (item.infoData?.maxprice
                                            ?: 0.00)) * 100).toInt(),true
                            )
                        }
                        "goods", "supplygoods" -> {
                            llSec.visibility = View.GONE
                            llShopByNoPic.visibility = View.VISIBLE
                            llMeeting.visibility = View.GONE
                            liveView.visibility = View.GONE
                            // The trailing numbers passed to loadImage differ per section (130x130
                            // here, 100x134 for meetings, 142x106 for live).
                            helper.getView<ImageView>(R.id.itemCiv5).loadImage(item.infoData?.pic,130,130)
                            helper.setText(R.id.tvTitle3, item.infoData?.name)
                                .setText(R.id.shopPrice, item.infoData?.price?.toString())
                                .setText(R.id.tvBuyNumbers, "已售出" + item.infoData?.salecount?.toString() + "份")
                        }
                        "activity", "meeting" -> {
                            llSec.visibility = View.GONE
                            llShopByNoPic.visibility = View.GONE
                            llMeeting.visibility = View.VISIBLE
                            liveView.visibility = View.GONE
                            // activity and meeting share one layout. The time reads "beginDate
                            // beginTime ~ endTime", and the address joins the area name and the
                            // address with a space.
                            item.infoData?.let { infoData ->
                                helper.getView<ImageView>(R.id.itemCiv2).loadImage(infoData.pic,100,134)
                                helper.setText(R.id.tvTitle2, infoData.title)
                                    .setText(R.id.tvlocation, infoData.addressName)
                                    .setText(R.id.joinNumber3, infoData.joinnum.toString())
                                    .setText(
                                        R.id.time2,
                                        infoData.beginDate + " " + infoData.beginTime + " ~ " + infoData.endTime
                                    )
                                    .setText(
                                        R.id.tvAddress, infoData.area?.areaname + " " +
                                                infoData.address
                                    )
                                llMeeting.visibility = View.VISIBLE
                            }
                        }
                        "live" -> {
                            llSec.visibility = View.GONE
                            llShopByNoPic.visibility = View.GONE
                            llMeeting.visibility = View.GONE
                            liveView.visibility = View.VISIBLE

                            // Both live images load infoData.pic: once large for the cover, once
                            // at 20x20 for the small head image.
                            helper.setText(R.id.liveTitle, item.infoData?.title ?: "")
                                .setText(R.id.mahuatxt, item.infoData?.shopdata?.name ?: "")
                            helper.getView<ImageView>(R.id.itemlive)
                                .loadImage((item.infoData?.pic ?: ""),142,106)
                            helper.getView<ImageView>(R.id.itemheadlive)
                                .loadImage((item.infoData?.pic ?: ""),20,20)


                        }
                        else -> {
                            // Unknown types hide all four sections, so the row shows only the
                            // header, text and comments.
                            llSec.visibility = View.GONE
                            llShopByNoPic.visibility = View.GONE
                            llMeeting.visibility = View.GONE
                            liveView.visibility = View.GONE
                            llSec.visibility = View.GONE
                        }
                    }
                }

                // Comments are a nested vertical list with one divider added per recycled view.
                // CommentItemAdapter receives this fragment, and the list is hidden when comments
                // is null or empty.
                rvComm.layoutManager =
                    LinearLayoutManager(this@HomeContentFragment.context, RecyclerView.VERTICAL, false)
                if (rvComm.itemDecorationCount == 0) rvComm.addItemDecoration(
                    DividerItemDecoration(
                        this@HomeContentFragment.context,
                        DividerItemDecoration.VERTICAL
                    )
                )
                rvComm.adapter = CommentItemAdapter(this@HomeContentFragment).apply {
                    if (item.comments != null && item.comments!!.size > 0) {
                        rvComm.visibility = View.VISIBLE
                        setNewData(item.comments)
                    } else {
                        rvComm.visibility = View.GONE
                    }
                }
            }
        }.apply {
            // Receives taps on the ids registered in convert. Each branch reads the post from
            // adapter data at the tapped position.
            onItemChildClickListener = object : BaseQuickAdapter.OnItemChildClickListener {
                override fun onItemChildClick(
                    adapter: BaseQuickAdapter<*, *>,
                    view: View,
                    position: Int
                ) {
                    val itemData: BottomDataX =
                        adapter.data[position] as BottomDataX
                    when (view.id) {
                        // The author name and avatar both open the shop page keyed by shopshortid.
                        R.id.tvTitle, R.id.itemCiv -> {
                            toWebPage("/pages/shop/index/index?id=" + itemData.shopshortid)
                        }
                        // The card and its button route by type. goods uses infoData.shortid,
                        // supplygoods uses the post's own infoid, activity/meeting/live use
                        // infoData._id, and solitaire uses goodsInfo.shortid; any other type does
                        // nothing.
                        R.id.tvAddBtV4, R.id.goodsView -> {
                            when (itemData.type) {
                                "goods" -> {
                                    toWebPage("/pages/shop/goodsDetail/goodsDetail?id=" + itemData.infoData?.shortid)
                                }
                                "supplygoods" -> {
                                    toWebPage("/pages/manage/supplyStoreGoodsDetail/supplyStoreGoodsDetail?id=" + itemData.infoid)
                                }
                                "activity", "meeting" -> {
                                    toWebPage("/pages/agent/activityDetail/activityDetail?id="+ itemData.infoData?._id)
                                }
                                "live" -> {
                                    toWebPage("/pages/live/detail/detail?id="+ itemData.infoData?._id)
                                }
                                "solitaire" -> {
                                    toWebPage("/pages/shop/solitaireGoodsDetail/solitaireGoodsDetail?id="+itemData.infoData?.goodsInfo?.shortid)
                                }
                            }
                        }
                        R.id.clickComm -> {
                            // Opens the comment sheet; the position is passed on so the callback
                            // can update that row.
                            toComm(position)
                        }
                        R.id.clickLike -> {
                            // Passes the current ispraise along; the server call is the same for
                            // liking and unliking.
                            doLike(itemData._id, itemData.ispraise, position)
                        }
                        R.id.tvTitleRight -> {
                            // The delete path needs both isfocus == 1 and ismy == 1. The follow
                            // path needs isfocus == 0. Every other combination, including a null
                            // isfocus, does nothing.
                            if (itemData.isfocus != null && itemData.isfocus == 1 && itemData.ismy == 1) {
                                deleteDyn(itemData, position)
                            } else if (itemData.isfocus != null && itemData.isfocus == 0) {
                                likeGz(itemData, position)
                            }
                        }
                        R.id.llSec -> {
                            toWebPage("/pages/shop/solitaireGoodsDetail/solitaireGoodsDetail?id="+itemData.infoData?.goodsInfo?.shortid)
                        }
                        R.id.llShopByNoPic -> {
                            // llShopByNoPic mirrors the card routing: supplygoods uses infoid, and
                            // every other type uses infoData.shortid.
                            if (itemData.type == "supplygoods") {
                                toWebPage("/pages/manage/supplyStoreGoodsDetail/supplyStoreGoodsDetail?id=" + itemData.infoid)
                            } else {
                                toWebPage("/pages/shop/goodsDetail/goodsDetail?id="+itemData.infoData?.shortid)
                            }
                        }
                        R.id.llMeeting -> {

                            toWebPage("/pages/agent/activityDetail/activityDetail?id="+ itemData.infoData?._id)
                        }
                        R.id.live -> {

                            toWebPage("/pages/live/detail/detail?id="+ itemData.infoData?._id)
                        }
                        R.id.share -> {
                            // The share link points at the post's detail page under
                            // XzConfig.BASE_URL. A post with empty content opens no share popup;
                            // the thumbnail is the first photo, or else the author's head picture.
                            val url = XzConfig.BASE_URL + "/p/union/dynamicDetails/dynamicDetails?id=" + itemData._id
                            val title = itemData.content
                            if (url.isNotEmpty() && title.isNotEmpty()) {
                                showSharePop(
                                    url,
                                    title,
                                    if (!itemData.pics.isNullOrEmpty()) itemData.pics[0].buildImageUrl() else itemData.headpic.buildImageUrl()
                                )
                            }
                        }
                    }
                }
            }
            // A tap on the row itself opens the material viewer with infoid and projectid for type
            // material, and the post detail page for any other type.
            setOnItemClickListener { adapter, view, position ->
                val item = adapter.data[position] as BottomDataX
                if (item.type == "material") {
                    toWebPage("/pages/site/datumView/datumView?id=" + item.infoid + "&projectid=" + item.infoData?.projectid + "&form=list")
                } else {
                    toWebPage("/pages/union/dynamicDetails/dynamicDetails?id="+item._id)
                }
            }
        }

    /**
     * Holds the list of followed shops shown on the 关注 tab when the checkFocus count is not
     * positive.
     */
    init {
        bottomLikeAdapter = object : BaseQuickAdapter<MyLikeDataX, BaseViewHolder>(
            R.layout.bottom_content_like
        ) {
            override fun convert(helper: BaseViewHolder, item: MyLikeDataX) {
                helper.setText(R.id.tvTContent, item.shopname)
                    .setText(R.id.tvTContent2, item.num.toString() + "粉丝")
                    .setText(
                        R.id.tvTContent4,
                        (if (item.isfocus != null && item.isfocus!! == 0) "关注" else if (item.isfocus != null) "已关注" else "关注")
                    )

                val tvTContent3 = helper.getView<TextView>(R.id.tvTContent3)
                // A null or empty title hides tvTContent3, so a recycled row does not keep the
                // previous shop's title.
                if (item.title == null || item.title!!.isEmpty()) {
                    tvTContent3.visibility = View.GONE
                } else {
                    tvTContent3.visibility = View.VISIBLE
                    tvTContent3.text = item.title
                }

                // Tapping the row opens the shop page by shopshortid.
                helper.getView<RelativeLayout>(R.id.contentview).setOnClickListener {
                    this@HomeContentFragment.toWebPage("/pages/shop/index/index?id=" + item.shopshortid)
                }

                // Follows the shop through the same follow endpoint as likeGz. The result goes to
                // a LikeCallback that gets this row's label view and the fragment.
                helper.getView<TextView>(R.id.tvTContent4).setOnClickListener {
                    val map = mapOf(
                        "requestSystem" to "",
                        "requestUri" to "/vshopapi/addShopFoucson",
                        "requestData" to Gson().toJson(mapOf("id" to item.shopid))
                    )
                    XzRetrofitClient.zsGetRequestClient()
                        .doLike(getHeads(), map)
                        .enqueue(LikeCallback(helper.getView(R.id.tvTContent4), this@HomeContentFragment))
                }
            }
        }
    }

    /**
     * The route is an app path such as /pages/...; WebViewPage reads it from the url extra. This
     * uses the fragment's startActivity, so it needs an attached fragment.
     */
    public fun toWebPage(url: String) {
        val intent = Intent(activity, WebViewPage::class.java)
        intent.putExtra("url", url)
        startActivity(intent)
    }

    /**
     * position is the adapter position at tap time. The post is captured before the dialog opens,
     * so the comment is sent to that post even if the list changes later.
     */
    private fun toComm(position: Int) {
        val post: BottomDataX = bottomAdapter.data[position]

        val bottomSheetFrag =
            BottomDialog.create(fragmentManager)
        bottomSheetFrag.setLayoutRes(R.layout.comminput)
            .setViewListener {
                val sendButton: Button = it.findViewById(R.id.btnSure)
                val editText: EditText = it.findViewById(R.id.input_content)
                sendButton.setOnClickListener {
                    // Only an empty string is refused, so input made of spaces is still sent.
                    if (editText.text.toString().isEmpty()) {
                        this@HomeContentFragment.toast("内容不能为空")
                        return@setOnClickListener
                    }

                    val map = mapOf(
                        "requestSystem" to "",
                        "requestUri" to "/projectapi/addDynamicComments",
                        "requestData" to Gson().toJson(
                            mapOf(
                                "id" to post._id,
                                "content" to editText.text.toString()
                            )
                        )
                    )
                    // The sheet, the captured post and its position go to CommentCallback, which
                    // handles the reply.
                    XzRetrofitClient.zsGetRequestClient()
                        .sendComm(getHeads(), map)
                        .enqueue(CommentCallback(bottomSheetFrag, this@HomeContentFragment, post, position))
                }
            }
            .show()
    }

    /**
     * The same endpoint is used for liking and unliking. ispraise is handed to the callback so it
     * can flip the shown state for the row at position.
     */
    private fun doLike(_id: String, ispraise: Int, position: Int) {
        // The request envelope used by every call in this class: an empty requestSystem, the
        // server path in requestUri, and requestData as a JSON string.
        val map = mapOf(
            "requestSystem" to "",
            "requestUri" to "/projectapi/setDynamicPraise",
            "requestData" to Gson().toJson(mapOf("id" to _id))
        )
        // The Retrofit method named doLike is reused for several URIs in this class; the
        // requestUri in the map decides the server action.
        XzRetrofitClient.zsGetRequestClient()
            .doLike(getHeads(), map)
            .enqueue(DoLikeCallback(ispraise, this, position))
    }

    /**
     * Follows the shop of the post at position, by shopid, and then updates that row's label
     * locally.
     */
    private fun likeGz(item: BottomDataX, position: Int) {
        val map = mapOf(
            "requestSystem" to "",
            "requestUri" to "/vshopapi/addShopFoucson",
            "requestData" to Gson().toJson(mapOf("id" to item.shopid))
        )
        XzRetrofitClient.zsGetRequestClient()
            .doLike(getHeads(), map)
            .enqueue(object : Callback<LikeBean> {
                override fun onFailure(call: Call<LikeBean>, t: Throwable) {
                    t.printStackTrace()
                }

                override fun onResponse(call: Call<LikeBean>, response: Response<LikeBean>) {
                    // Code 0 is success, code 1001 asks the user to log in, and any other code, or
                    // a null body, shows errorMessage or "操作失败".
                    if (response.body()?.code == 0) {
                        val post: BottomDataX = bottomAdapter.data[position]
                        // Flips the local state: 0 becomes 1, and 1 or null becomes 0. After a
                        // follow from "关注TA", the label turns into "删除" for own posts and is empty
                        // otherwise.
                        post.isfocus = if (post.isfocus == null || post.isfocus!! != 0) 0 else 1
                        bottomAdapter.notifyItemChanged(position)
                    } else if (response.body()?.code == 1001) {
                        val builder = MessageDialog.build(
                            activity as? AppCompatActivity ?: return
                        )
                        builder.setMessage("您还未登陆，是否去登陆")
                        builder.setCancelButton("再看看")
                        builder.setOkButton("登陆")
                        // The OK button opens the login route in WebViewPage, and the dialog is
                        // dismissed explicitly before the listener returns true.
                        builder.setOnOkButtonClickListener { dialog, v ->
                            val intent = Intent(
                                this@HomeContentFragment.activity,
                                WebViewPage::class.java
                            )
                            intent.putExtra("url", "/pages/user/login/login")
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            this@HomeContentFragment.activity?.startActivity(intent)
                            builder.doDismiss()
                            true
                        }
                        builder.show()
                    } else {
                        this@HomeContentFragment.toast(response.body()?.errorMessage ?: "操作失败")
                    }
                }

            })
    }

    private fun deleteDyn(item: BottomDataX, pos: Int) {
        // Asks for confirmation first; the delete request is sent only from the OK button.
        MessageDialog.build(activity as AppCompatActivity).apply {
            this.setMessage("是否删除该动态？")
            this.setCancelButton("取消")
            this.setOkButton("删除")
            this.setOnOkButtonClickListener { dialog, v ->
                val map = mapOf(
                    "requestSystem" to "",
                    "requestUri" to "/projectapi/delMyDynamic",
                    "requestData" to Gson().toJson(mapOf("id" to item._id))
                )
                // The delete goes through the doLike method with the delMyDynamic URI, and
                // DeleteDynCallback gets this fragment and the row position.
                XzRetrofitClient.zsGetRequestClient()
                    .doLike(getHeads(), map)
                    .enqueue(DeleteDynCallback(this@HomeContentFragment, pos))
                this@apply.doDismiss()
                true
            }
            this.show()
        }
    }

    /**
     * A bottom popup offers three actions: WeChat chat, WeChat moments and copy link. Each one
     * dismisses the popup before acting.
     */
    private fun showSharePop(url: String, share_text: String, iconUrl: String) {
        val shareView = View.inflate(activity, R.layout.home_share, null)
        val popupLayout = PopupLayout.init(activity, shareView)
        shareView.findViewById<TextView>(R.id.tvClose).setOnClickListener { popupLayout.dismiss() }
        shareView.findViewById<LinearLayout>(R.id.ll_wx).setOnClickListener {
            popupLayout.dismiss()
            log("微信")
            val web = UMWeb(url)
            web.setTitle(share_text)
            web.setThumb(
                UMImage(
                    activity,
                    iconUrl
                )
            )  //缩略图
            web.setDescription(share_text)
            // setCallback(null) means no share result comes back to this fragment.
            ShareAction(activity)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .setCallback(null)
                .withMedia(web)
                .share()
        }
        shareView.findViewById<LinearLayout>(R.id.ll_hb).setOnClickListener {
            popupLayout.dismiss()

            // The moments share sets a title and description but no thumbnail, unlike the chat
            // share above.
            val web = UMWeb(url)
            web.setTitle(share_text)
            web.setDescription(share_text)
            ShareAction(activity)
                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(null)
                .withMedia(web)
                .share()
        }
        shareView.findViewById<LinearLayout>(R.id.ll_cc).setOnClickListener {
            popupLayout.dismiss()
            // Copies only the link, not the post text.
            ClipboardUtils.copyText(url)
            toast("已复制到剪切板")

        }

        popupLayout.setUseRadius(true)
        popupLayout.show(PopupLayout.POSITION_BOTTOM)
    }

    /**
     * Refresh comes from a caller that owns refreshLayout, since the fragment's own refresh is
     * off. The call is ignored unless the fragment is visible to the user and its views exist.
     */
    fun onRefresh(refreshLayout: SmartRefreshLayout) {
        if (userVisibleHint && viewsCreated) {
            if (title == "关注") {
                loadFollowFeed(true, refreshLayout)
            } else {
                loadDynamicList(true, refreshLayout)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.homecontent, container, false)
        rvBottom = rootView.findViewById(R.id.rvBottom)
        smartRefesh = rootView.findViewById(R.id.smartRefesh)
        // Pull-to-refresh is disabled here, so this layout only triggers load-more.
        smartRefesh.setEnableRefresh(false)
        // Load-more passes no layout, so the callbacks end this fragment's own smartRefesh
        // instead.
        smartRefesh.setOnLoadMoreListener {
            if (title == "关注") {
                loadFollowFeed(false)
            } else {
                loadDynamicList(false)
            }
        }
        viewsCreated = true
        return rootView
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Layout manager and divider are set here once per view creation; convert handles the
        // nested lists separately.
        rvBottom.layoutManager = LinearLayoutManager(this@HomeContentFragment.context, RecyclerView.VERTICAL, false)
        rvBottom.addItemDecoration(
            DividerItemDecoration(
                this@HomeContentFragment.context,
                DividerItemDecoration.VERTICAL
            )
        )
        // The first load counts as a refresh with no layout, so page starts at 1 and there is no
        // refresh animation to end.
        if (title == "关注") {
            loadFollowFeed(true)
        } else {
            loadDynamicList(true)

        }
    }

    /**
     * Two steps: checkFocus first, and its count then picks the posts feed or the shop list.
     * Load-more repeats the check before every page.
     */
    private fun loadFollowFeed(isRefresh: Boolean = true, refreshLayout: SmartRefreshLayout? = null) {
        val map = mapOf(
            "requestSystem" to "",
            "requestUri" to "/projectapi/checkFocus",
            "requestData" to Gson().toJson(mapOf("a" to "a"))
        )
        XzRetrofitClient.zsGetRequestClient()
            .myLikeNumber(getHeads(), map)
            .enqueue(object : Callback<LikedBean> {
                override fun onFailure(call: Call<LikedBean>, t: Throwable) {
                    t.printStackTrace()
                    // On a first load, refreshLayout is null, so a failed refresh ends nothing.
                    if (isRefresh) refreshLayout?.finishRefresh(false) else smartRefesh.finishLoadMore(false)
                }

                override fun onResponse(call: Call<LikedBean>, response: Response<LikedBean>) {
                    // A null body leaves the list untouched and ends the refresh or load-more.
                    if (response.body() == null) onFailure(call, IllegalStateException("HTTP " + response.code()))
                    response.body()?.let {
                        // A positive count loads followed posts, 20 per page, into bottomAdapter
                        // through LoadDataCallback.
                        if (it.data > 0) {
                            rvBottom.adapter = bottomAdapter
                            if (isRefresh) {
                                page = 1
                            } else {
                                // page moves only after checkFocus answers, so a failed check
                                // leaves it unchanged.
                                page++
                            }
                            val map = mapOf(
                                "requestSystem" to "",
                                "requestUri" to "/projectapi/getDynamicList",
                                "requestData" to Gson().toJson(
                                    mapOf(
                                        "gettype" to "focus",
                                        "page" to page,
                                        "size" to 20
                                    )
                                )
                            )
                            XzRetrofitClient.zsGetRequestClient()
                                .getDynamicList(getHeads(), map)
                                .enqueue(LoadDataCallback(this@HomeContentFragment, isRefresh, refreshLayout))
                        } else {
                            // Otherwise the followed-shops list is shown; LoadLikeCallback
                            // receives the page request's result.
                            rvBottom.adapter = bottomLikeAdapter
                            if (isRefresh) {
                                page = 1
                            } else {
                                page++
                            }
                            val map = mapOf(
                                "requestSystem" to "",
                                "requestUri" to "/projectapi/getFocusShops",
                                "requestData" to Gson().toJson(
                                    mapOf(
                                        "gettype" to "focus",
                                        "page" to page,
                                        "size" to 20
                                    )
                                )
                            )
                            XzRetrofitClient.zsGetRequestClient()
                                .getFocusShops(getHeads(), map)
                                .enqueue(LoadLikeCallback(isRefresh, this@HomeContentFragment, refreshLayout))
                        }
                    }
                }

            })
    }

    private fun loadDynamicList(
        isRefresh: Boolean,
        refreshLayout: SmartRefreshLayout? = null
    ) {
        // Always shows posts, even if the 关注 logic had switched this tab's list to shops.
        rvBottom.adapter = bottomAdapter
        // This page counter is shared with loadFollowFeed. It is reset on refresh and incremented
        // before each load-more request.
        if (isRefresh) {
            page = 1
        } else {
            page++
        }
        // The title picks the query, 10 per page. For example, 活动 on the second load-more sends
        // {"type":"activity","page":3,"size":10}, and 推荐 sends gettype "recommend".
        val map = mapOf(
            "requestSystem" to "",
            "requestUri" to "/projectapi/getDynamicList",
            "requestData" to (if (title == "推荐") {
                Gson().toJson(
                    mapOf(
                        "gettype" to "recommend",
                        "page" to page,
                        "size" to 10
                    )
                )
            } else if (title == "市场") {
                Gson().toJson(mapOf("type" to "goods", "page" to page, "size" to 10))
            } else if (title == "项目") {
                Gson().toJson(mapOf("type" to "", "page" to page, "size" to 10,"gettype" to "project"))
            } else if (title == "活动") {
                Gson().toJson(mapOf("type" to "activity", "page" to page, "size" to 10))
            } else if (title == "会议") {
                Gson().toJson(mapOf("type" to "meeting", "page" to page, "size" to 10))
            } else if (title == "接龙") {
                Gson().toJson(mapOf("type" to "solitaire", "page" to page, "size" to 10))
            } else if (title == "直播") {
                Gson().toJson(mapOf("type" to "live", "page" to page, "size" to 10))
            } else {
                // Any title that is not a named tab is sent as a city name, so 北京 gives
                // {"cityname":"北京","page":1,"size":10}.
                Gson().toJson(
                    mapOf(
                        "cityname" to title,
                        "page" to page,
                        "size" to 10
                    )
                )
            })
        )
        XzRetrofitClient.zsGetRequestClient()
            .getDynamicList(getHeads(), map)
            .enqueue(object : Callback<BottomBaseDataBean> {
                override fun onFailure(call: Call<BottomBaseDataBean>, t: Throwable) {
                    t.printStackTrace()
                    // the page that failed is asked for again by the next load-more
                    if (isRefresh) refreshLayout?.finishRefresh(false) else { page--; smartRefesh.finishLoadMore(false) }
                }

                override fun onResponse(
                    call: Call<BottomBaseDataBean>,
                    response: Response<BottomBaseDataBean>
                ) {
                    // Only responses carrying data change the list; a null body or null data
                    // leaves it and page as they are.
                    if (response.body()?.data != null) {
                        val pageData = response.body()?.data
                        this@HomeContentFragment.rvBottom.visibility = View.VISIBLE
                        if (isRefresh) {
                            // A refresh replaces all rows with the new page.
                            this@HomeContentFragment.bottomAdapter.setNewData(pageData?.data)
                            refreshLayout?.finishRefresh()
                        } else {
                            log("=======关闭")
                            // An empty or null page ends load-more with no more data. page keeps
                            // that page's number, so any later load-more goes one past it.
                            if (pageData?.data != null && pageData.data.size > 0) {
                                this@HomeContentFragment.bottomAdapter.addData(pageData.data)
                                this@HomeContentFragment.smartRefesh.finishLoadMore()
                            } else {
                                this@HomeContentFragment.smartRefesh.finishLoadMoreWithNoMoreData()
                            }
                        }
                    }
                }
            })
    }
}
