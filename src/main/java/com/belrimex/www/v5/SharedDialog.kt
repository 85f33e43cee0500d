/*
 * A bottom-sheet dialog for one video. It offers third-party sharing, link copying, reporting,
 * collecting, marking the video as not interesting and quick sending to up to four friends.
 * onCreateView inflates the layout, binds the views, wires every click in init (which also asks
 * dpxn() to fill the title line) and then loads the friend row. Every share button, the copy-link
 * button and ll_bottom_gdm go through dispatchShare, which first registers a forward with
 * zhuanfa() and builds links only from the id in that reply. The other actions each send one
 * request through zsGetRequestClient and update a view or show a toast from its callback.
 */
package com.belrimex.www.v5

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.support.v7.app.AppCompatActivity

import butterknife.BindView
import butterknife.ButterKnife

import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.kongzue.dialog.v3.CustomDialog
import com.kongzue.dialog.v3.FullScreenDialog
import com.belrimex.www.R
import com.belrimex.www.api.XzRetrofitClient
import com.belrimex.www.data.XzConfig
import com.belrimex.www.v5.view.BaseBottomSheetDialog
import com.belrimex.www.v5.view.CircleImageView
import com.belrimex.www.zww.VideoForwardResponse
import com.belrimex.www.zww.BaseRe
import com.belrimex.www.zww.AccountInfo
import com.belrimex.www.zww.DPXX
import com.belrimex.www.zww.FriendList
import com.belrimex.www.zww.VideoList
import com.belrimex.www.zww.dpxn
import com.belrimex.www.zww.getHeads
import com.belrimex.www.zww.getShopId
import com.belrimex.www.zww.info
import com.belrimex.www.zww.loadImage
import com.belrimex.www.zww.log
import com.belrimex.www.zww.toast
import com.belrimex.www.zww.zhuanfa
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMMin
import com.umeng.socialize.media.UMWeb

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * videoInfo is the caller's object itself, so like() flipping its iscollection is visible to
 * whoever passed it in.
 */
class SharedDialog(val videoInfo: VideoList.DataX) : BaseBottomSheetDialog() {
    /**
     * Sheet height is the screen height in pixels minus 800, e.g. a 2000 px tall display gives
     * 1200.
     */
    override fun getHeight(): Int = (resources.displayMetrics.heightPixels - 800)

    /**
     * Assigned in onCreateView before anything reads it; dispatchShare later takes its context to
     * reach the clipboard service.
     */
    lateinit var contentView: View


    @BindView(R.id.tvTitle)
    lateinit var tvTitle: TextView
    @BindView(R.id.ll_share_wxhy)
    lateinit var ll_share_wxhy: LinearLayout
    @BindView(R.id.ll_share_pyq)
    lateinit var ll_share_pyq: LinearLayout
    @BindView(R.id.ll_share_wb)
    lateinit var ll_share_wb: LinearLayout
    @BindView(R.id.ll_share_qqkj)
    lateinit var ll_share_qqkj: LinearLayout
    @BindView(R.id.ll_share_qqhy)
    lateinit var ll_share_qqhy: LinearLayout
    @BindView(R.id.ll_bottom_jb)
    lateinit var ll_bottom_jb: LinearLayout
    @BindView(R.id.ll_bottom_sc)
    lateinit var ll_bottom_sc: LinearLayout
    @BindView(R.id.ll_bottom_fzlj)
    lateinit var ll_bottom_fzlj: LinearLayout
    @BindView(R.id.ll_bottom_gdm)
    lateinit var ll_bottom_gdm: LinearLayout
    @BindView(R.id.iv_sc)
    lateinit var iv_sc: ImageView
    @BindView(R.id.ll_bottom_bgxq)
    lateinit var ll_bottom_bgxq: LinearLayout
    @BindView(R.id.tv_cancel)
    lateinit var tv_cancel: TextView


    /**
     * Wraps the whole friend row; getFriends hides it when the friend list is null or has no first
     * entry.
     */
    @BindView(R.id.ll)
    lateinit var ll: LinearLayout
    @BindView(R.id.ll_user_1)
    lateinit var ll_user_1: LinearLayout
    @BindView(R.id.ll_user_2)
    lateinit var ll_user_2: LinearLayout
    @BindView(R.id.ll_user_3)
    lateinit var ll_user_3: LinearLayout
    @BindView(R.id.ll_user_4)
    lateinit var ll_user_4: LinearLayout
    /**
     * getFriends makes this visible only when a fourth friend is found; its click handler in init
     * does nothing.
     */
    @BindView(R.id.ll_user_more)
    lateinit var ll_user_more: LinearLayout

    @BindView(R.id.civ_user_1)
    lateinit var civ_user_1: CircleImageView
    @BindView(R.id.civ_user_2)
    lateinit var civ_user_2: CircleImageView
    @BindView(R.id.civ_user_3)
    lateinit var civ_user_3: CircleImageView
    @BindView(R.id.civ_user_4)
    lateinit var civ_user_4: CircleImageView

    @BindView(R.id.tv_user_1)
    lateinit var tv_user_1: TextView
    @BindView(R.id.tv_user_2)
    lateinit var tv_user_2: TextView
    @BindView(R.id.tv_user_3)
    lateinit var tv_user_3: TextView
    @BindView(R.id.tv_user_4)
    lateinit var tv_user_4: TextView


    /**
     * Account of the friend shown in each slot; it stays empty until getFriends fills that slot,
     * and the click handlers in init treat empty as no friend.
     */
    var user1Account = ""
    var user2Account = ""
    var user3Account = ""
    var user4Account = ""
    /**
     * Display names paired with the accounts above and passed with them to sendMsg.
     */
    var user1Name = ""
    var user2Name = ""
    var user3Name = ""
    var user4Name = ""

    /**
     * Id of the last registered forward, written in dispatchShare's first callback and read by the
     * nested mini-program callback; each new share or copy overwrites it.
     */
    var zhuanfaID: String = ""
    /**
     * Binding has to happen before init, since init reads the bound views and lateinit fields
     * would throw if touched unbound; getFriends runs last and fills the friend slots
     * asynchronously.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater.inflate(R.layout.dialog_share2, container)
        ButterKnife.bind(this, contentView)
        init()
        getFriends()
        return contentView
    }

    /**
     * Wires every click listener and sets the collect icon from the current state; the only
     * request it starts is getMuDP.
     */
    private fun init() {
        getMuDP()
        // Each platform button passes the video title as both title and description; indices 0 to
        // 4 select WeChat, Moments, Sina, QZone and QQ in dispatchShare.
        ll_share_wxhy.setOnClickListener { share(0, videoInfo.title, videoInfo.title) }
        ll_share_pyq.setOnClickListener { share(1, videoInfo.title, videoInfo.title) }
        ll_share_wb.setOnClickListener { share(2, videoInfo.title, videoInfo.title) }
        ll_share_qqkj.setOnClickListener { share(3, videoInfo.title, videoInfo.title) }
        ll_share_qqhy.setOnClickListener { share(4, videoInfo.title, videoInfo.title) }

        ll_bottom_jb.setOnClickListener { report() }
        ll_bottom_sc.setOnClickListener { like() }
        ll_bottom_fzlj.setOnClickListener { copyLink() }
        // Index 7 goes down the same forward-first path and, once an id arrives, calls getGDCode.
        ll_bottom_gdm.setOnClickListener { dispatchShare(7, "", "") }

        ll_bottom_bgxq.setOnClickListener { disLike() }
        // The icon mirrors iscollection when the sheet opens; like() swaps it again after a
        // successful request.
        if (videoInfo.iscollection == 1) {
            iv_sc.setImageResource(R.mipmap.ysca)
        } else {
            iv_sc.setImageResource(R.mipmap.sc)
        }

        tv_cancel.setOnClickListener { dismiss() }

        ll_user_1.setOnClickListener {
            // An empty account means getFriends never filled this slot, so the tap is ignored
            // rather than sending to nobody.
            if (user1Account.isEmpty()) {
                return@setOnClickListener
            }
            sendMsg(user1Account, user1Name)
        }
        ll_user_2.setOnClickListener {
            if (user2Account.isEmpty()) {
                return@setOnClickListener
            }
            sendMsg(user2Account, user2Name)
        }
        ll_user_3.setOnClickListener {
            if (user3Account.isEmpty()) {
                return@setOnClickListener
            }
            sendMsg(user3Account, user3Name)
        }
        ll_user_4.setOnClickListener {
            if (user4Account.isEmpty()) {
                return@setOnClickListener
            }
            sendMsg(user4Account, user4Name)
        }
        ll_user_more.setOnClickListener {

        }


    }


    /**
     * Fills tvTitle from the dpxn() reply: a shop name, a not-logged-in notice, a no-shop notice,
     * or a network-failure notice.
     */
    private fun getMuDP() {
        dpxn().enqueue(object : Callback<DPXX.Bean> {
            override fun onFailure(call: Call<DPXX.Bean>, t: Throwable) {
                tvTitle.setText("网络请求失败，请稍后再试")
            }

            override fun onResponse(call: Call<DPXX.Bean>, response: Response<DPXX.Bean>) {
                try {
                    // A missing body makes code null, which is not 0, so that case falls to the
                    // no-shop text in the else branch.
                    if (response.body()?.code == 0) {

                        if (response.body()?.data == null) {
                            // Code 0 with null data returns here and leaves tvTitle as the layout
                            // set it.
                            return
                        }
                        if (response.body()?.data?.islogin == 0) {
                            tvTitle.setText("未登陆")
                            return
                        }
                        tvTitle.setText("转发时将自动上架至：${response.body()?.data?.name}")
                    } else {
                        tvTitle.setText("当前没有可管理的店铺")
                    }
                } catch (e: Exception) {
                    // Any exception while reading the reply shows the same text as the islogin ==
                    // 0 case.
                    tvTitle.setText("未登陆")
                }
            }
        })
    }

    /**
     * Passes straight through to dispatchShare, so platform buttons and the bottom actions share
     * one dispatch path.
     */
    private fun share(type: Int, title: String, dec: String) {
        dispatchShare(type, title, dec)
    }

    private fun dispatchShare(index: Int, title: String, dec: String) {
        // Every share target first registers a forward of this video under the current shop. The
        // id from that reply becomes zhuanfaID and goes into every link built below. If the reply
        // has no body or data, or the request fails (onFailure is empty), nothing is shared or
        // copied.
        zhuanfa(videoInfo._id, getShopId()).enqueue(object : Callback<VideoForwardResponse> {
            override fun onResponse(call: Call<VideoForwardResponse>, response: Response<VideoForwardResponse>) {
                // A missing body, data or id all become "", and the next line then stops before
                // any share, copy or getGDCode call.
                zhuanfaID = response.body()?.data?.id ?: ""
                if (zhuanfaID.isEmpty()) return
                // Built for every index, though only branches 1 to 4 attach it; index 0 builds its
                // own mini-program link and 6 copies the plain URL.
                var web = UMWeb("${XzConfig.BASE_URL}/p/shop/videoDetail/videoDetail?id=${zhuanfaID}")
                web.setTitle(title)//标题
                web.setDescription(dec)//描述
                // An index with no branch, such as 5, still registers the forward but then does
                // nothing more.
                when (index) {
                    // WeChat friends are sent a mini-program card rather than a web link. This
                    // needs a second request to get the user's invitationNum, which goes in as
                    // pocode. If that value is null, the Kotlin template writes the text "null"
                    // into both miniProgramUrl and miniProgramPath.
                    0 -> {
                        info().enqueue(object : Callback<AccountInfo.Bean> {
                            override fun onFailure(call: Call<AccountInfo.Bean>, t: Throwable) {
                                // Failure of the account-info request shows the throwable text and
                                // skips the WeChat share.
                                ToastUtils.showLong("数据处理失败," + t.toString())
                            }

                            override fun onResponse(call: Call<AccountInfo.Bean>, response: Response<AccountInfo.Bean>) {
                                val miniProgramUrl = "${XzConfig.BASE_URL}/p/shop/videoDetail/videoDetail?id=${zhuanfaID}&pocode=${response.body()?.data?.invitationNum}"
                                // miniProgramPath is the same link as miniProgramUrl but without
                                // BASE_URL, because the card's path is relative to the mini program.
                                val miniProgramPath = "/p/shop/videoDetail/videoDetail?id=${zhuanfaID}&pocode=${response.body()?.data?.invitationNum}"
                                log("小程序：\n a = $miniProgramUrl\ntitle:$title\ndec:$dec")
                                log("小程序：\n b = $miniProgramPath\ntitle:$title\ndec:$dec")
                                var miniProgram = UMMin(miniProgramUrl)
                                // The card thumbnail is loaded from the video's pic URL through
                                // the current activity.
                                miniProgram.setThumb(UMImage(activity, videoInfo.pic))  //缩略图
                                // An empty title or description is replaced by two spaces, e.g. ""
                                // becomes "  ", so the card never gets an empty field.
                                miniProgram.setTitle(if (title.isEmpty()) "  " else title)   //标题
                                miniProgram.setDescription(if (dec.isEmpty()) "  " else dec)//描述
                                miniProgram.setPath(miniProgramPath)
                                miniProgram.setUserName("YOUR_MINI_PROGRAM_USER_NAME")

                                // A null callback means no share result ever comes back to this
                                // dialog.
                                ShareAction(activity).withMedia(miniProgram).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(null).share()
                                return

                            }
                        })

                    }
                    1 -> ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(null).withMedia(web).share()
                    2 -> ShareAction(activity).setPlatform(SHARE_MEDIA.SINA).setCallback(null).withMedia(web).share()
                    3 -> ShareAction(activity).setPlatform(SHARE_MEDIA.QZONE).setCallback(null).withMedia(web).share()
                    4 -> ShareAction(activity).setPlatform(SHARE_MEDIA.QQ).setCallback(null).withMedia(web).share()
                    // Copies the same link the web shares use, e.g. BASE_URL +
                    // "/p/shop/videoDetail/videoDetail?id=" + zhuanfaID, with no pocode, then
                    // shows a toast.
                    6 -> {
                        val cm = contentView.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        cm.setPrimaryClip(ClipData.newPlainText(null, "${XzConfig.BASE_URL}/p/shop/videoDetail/videoDetail?id=${zhuanfaID}"))
                        ToastUtils.showShort("复制成功")
                    }
                    7 -> getGDCode()
                }

            }

            override fun onFailure(call: Call<VideoForwardResponse>, t: Throwable) {
            }
        })

    }

    private fun getGDCode() {

    }

    /**
     * Requests the friend list through the same proxy map format, with the video id as the only
     * field in requestData.
     */
    private fun getFriends() {
        val map = mapOf(
                Pair("requestSystem", ""),
                Pair("requestUri", "/tximapi/getMyFriends"),
                Pair("requestData", Gson().toJson(mapOf(Pair("id", videoInfo._id)))))


        XzRetrofitClient.zsGetRequestClient().getFriends(getHeads(), map).enqueue(object : retrofit2.Callback<FriendList.FriendBean> {
            override fun onResponse(call: Call<FriendList.FriendBean>, response: Response<FriendList.FriendBean>) {
                // A non-2xx status leaves the whole friend row as the layout defined it, with no
                // toast.
                if (response.isSuccessful) {

                    val list = response.body()?.data?.data


                    try {
                        // A null list makes this null and hides the row; an empty list makes
                        // get(0) throw IndexOutOfBoundsException, which the catch below also turns
                        // into a hidden row.
                        if (list?.get(0) != null) {
                            civ_user_1.visibility = View.VISIBLE
                            tv_user_1.visibility = View.VISIBLE
                            loadImage(civ_user_1, list?.get(0)?.friendpic)
                            tv_user_1.text = list?.get(0)?.friendname
                            user1Account = list?.get(0)?.account ?: ""
                            user1Name = list?.get(0)?.friendname ?: ""
                        } else {
                            ll.visibility = View.GONE
                        }
                    } catch (e: Exception) {
                        ll.visibility = View.GONE
                    }

                    try {
                        // Slots 2 to 4 swallow their out-of-range exception silently. For example,
                        // a two-friend list fills slots 1 and 2, while slots 3 and 4 keep empty
                        // accounts and ll_user_more stays as laid out.
                        if (list?.get(1) != null) {
                            civ_user_2.visibility = View.VISIBLE
                            tv_user_2.visibility = View.VISIBLE
                            loadImage(civ_user_2, list?.get(1)?.friendpic)
                            tv_user_2.text = list?.get(1)?.friendname
                            user2Account = list?.get(1)?.account ?: ""
                            user2Name = list?.get(1)?.friendname ?: ""

                        }
                    } catch (e: Exception) {
                    }

                    try {
                        if (list?.get(2) != null) {
                            civ_user_3.visibility = View.VISIBLE
                            tv_user_3.visibility = View.VISIBLE
                            loadImage(civ_user_3, list?.get(2)?.friendpic)
                            tv_user_3.text = list?.get(2)?.friendname
                            user3Account = list?.get(2)?.account ?: ""
                            user3Name = list?.get(2)?.friendname ?: ""
                        }
                    } catch (e: Exception) {
                    }

                    try {
                        if (list?.get(3) != null) {
                            civ_user_4.visibility = View.VISIBLE
                            tv_user_4.visibility = View.VISIBLE
                            loadImage(civ_user_4, list?.get(3)?.friendpic)
                            tv_user_4.text = list?.get(3)?.friendname
                            user4Account = list?.get(3)?.account ?: ""
                            user4Name = list?.get(3)?.friendname ?: ""
                            // The more button appears only when the fourth slot is filled.
                            ll_user_more.visibility = View.VISIBLE
                        }
                    } catch (e: Exception) {
                    }
                }

            }

            // Network failure shows a toast and leaves every slot unfilled, so all four friend
            // clicks are ignored.
            override fun onFailure(call: Call<FriendList.FriendBean>, t: Throwable) {
                ToastUtils.showShort("数据解析失败")
            }
        })

    }

    private fun sendMsg(account: String, name: String) {

    }

    /**
     * Opens a full-screen report form. Submit refuses empty text; otherwise it posts the text with
     * the video id and closes the form when any reply or failure arrives.
     */
    private fun report() {
        FullScreenDialog.show(activity as AppCompatActivity, R.layout.bottom_jb2, { dialog, view ->
            view.findViewById<TextView>(R.id.tvCancel).setOnClickListener { dialog.doDismiss() }
            view.findViewById<TextView>(R.id.tvSubmit).setOnClickListener {
                val content: String = view.findViewById<EditText>(R.id.et_put).text.toString()
                if (content.isEmpty()) {
                    ToastUtils.showShort("请输入举报内容")
                    return@setOnClickListener
                }

                // requestData is a JSON string nested inside the outer map, e.g. {"id":"<video
                // id>","content":"<typed text>"} next to requestUri "/videoapi/addVideoReport".
                val map = mapOf(
                        Pair("requestSystem", ""),
                        Pair("requestUri", "/videoapi/addVideoReport"),
                        Pair("requestData", Gson().toJson(mapOf(
                                Pair("id", videoInfo._id),
                                Pair("content", content)
                        ))))

                XzRetrofitClient.zsGetRequestClient().sendRequest(getHeads(), map).enqueue(object : retrofit2.Callback<BaseRe> {
                    override fun onResponse(call: Call<BaseRe>, response: Response<BaseRe>) {
                        // Dismissal comes before the status check, so the form closes even on an
                        // error status; only a 2xx reply shows the success toast.
                        dialog.doDismiss()
                        if (response.isSuccessful) {
                            ToastUtils.showShort("举报成功")
                        }
                    }

                    override fun onFailure(call: Call<BaseRe>, t: Throwable) {
                        dialog.doDismiss()
                        ToastUtils.showShort("数据解析失败")
                    }
                })
            }
        }).setCancelable(true)
                .setCancelButton("取消")
                .setTitle("举报")
    }

    /**
     * Always calls the same collection endpoint and only flips the local state and icon when the
     * reply is 2xx; a failed request leaves both unchanged.
     */
    private fun like() {
        val map = mapOf(
                Pair("requestSystem", ""),
                Pair("requestUri", "/videoapi/addVideoCollection"),
                Pair("requestData", Gson().toJson(mapOf(
                        Pair("id", videoInfo._id)
                ))))

        XzRetrofitClient.zsGetRequestClient().sendRequest(getHeads(), map).enqueue(object : retrofit2.Callback<BaseRe> {
            override fun onResponse(call: Call<BaseRe>, response: Response<BaseRe>) {
                if (response.isSuccessful) {
                    // For example, iscollection 1 becomes 0 with the plain icon, and 0 becomes 1
                    // with the collected icon.
                    if (videoInfo.iscollection == 1) {
                        iv_sc.setImageResource(R.mipmap.sc)
                        videoInfo.iscollection = 0
                    } else {
                        iv_sc.setImageResource(R.mipmap.ysca)
                        videoInfo.iscollection = 1
                    }
                }
            }

            override fun onFailure(call: Call<BaseRe>, t: Throwable) {
                ToastUtils.showShort("数据解析失败")
            }
        })
    }

    /**
     * Index 6 registers a forward first, so the copied link carries a fresh zhuanfaID rather than
     * the raw video id.
     */
    private fun copyLink() {
        dispatchShare(6, "", "")
    }

    /**
     * Writes the bitmap into a "gedian" folder at the external storage root under a fixed name,
     * adds it to MediaStore, asks the media scanner to index it, then shows a toast and closes the
     * given dialog.
     */
    fun saveBitmap(bm: Bitmap, dialog: CustomDialog) {
        val appDir = File(Environment.getExternalStorageDirectory(), "gedian")
        if (!appDir.exists()) {
            appDir.mkdir()
        }
        val fileName = "groupQRFile" + ".jpg"
        val file = File(appDir, fileName)
        // Deleting first means every save overwrites the same file rather than creating numbered
        // copies.
        if (file.exists()) file.delete()
        try {
            val out = FileOutputStream(file)
            bm.compress(Bitmap.CompressFormat.PNG, 90, out)
            out.flush()
            out.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            dialog.doDismiss()
            return
        } catch (e: IOException) {
            e.printStackTrace()
            dialog.doDismiss()
            return
        }
        try {
            // A failure here is only logged and the dialog dismissed; execution still continues to
            // the scan broadcast and the success toast.
            MediaStore.Images.Media.insertImage(activity?.contentResolver,
                    file.absolutePath, fileName, null)
        } catch (e: Exception) {
            e.printStackTrace()
            dialog.doDismiss()
        }

        // 最后通知图库更新
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        intent.data = Uri.fromFile(file)
        activity?.sendBroadcast(intent)
        toast(this, "保存成功")
        dialog.doDismiss()
    }


    /**
     * Sends a not-interested mark for this video; the local state never changes, and only a 2xx
     * reply shows the confirmation toast.
     */
    private fun disLike() {
        val map = mapOf(
                Pair("requestSystem", ""),
                Pair("requestUri", "/videoapi/addNoInterest"),
                Pair("requestData", Gson().toJson(mapOf(
                        Pair("id", videoInfo._id)
                ))))

        XzRetrofitClient.zsGetRequestClient().sendRequest(getHeads(), map).enqueue(object : retrofit2.Callback<BaseRe> {
            override fun onResponse(call: Call<BaseRe>, response: Response<BaseRe>) {
                if (response.isSuccessful) {
                    ToastUtils.showShort("标记成功")
                }
            }

            override fun onFailure(call: Call<BaseRe>, t: Throwable) {
                ToastUtils.showShort("数据解析失败")
            }
        })
    }
}
