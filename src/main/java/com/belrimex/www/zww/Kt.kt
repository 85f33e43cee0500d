/*
 * Builds and issues the app's backend requests, and adds small helpers for dialogs, image loading,
 * logging, toasts and local preferences. Nearly every request function wraps its parameters the
 * same way: a map with an empty "requestSystem", a "requestUri" path, and a "requestData" string
 * holding the Gson JSON of the real parameters. That map goes, with the result of getHeads(), to
 * the Retrofit service from XzRetrofitClient.zsGetRequestClient(). getHeads() and getShopId()
 * re-read the stored "h5LoginData" record on each call and overwrite the shared mH5LoginData as
 * they do. Functions returning Call leave execution to the caller, while those taking a Callback
 * enqueue the call themselves and return without calling it when getHeads() is empty.
 */
package com.belrimex.www.zww

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.kongzue.dialog.v3.CustomDialog
import com.kongzue.dialog.v3.MessageDialog
import com.kongzue.dialog.v3.ShareDialog
import com.belrimex.www.R
import com.belrimex.www.api.XzRetrofitClient
import com.belrimex.www.data.XzConfig
import com.belrimex.www.utils.CommonUtils
import com.belrimex.www.utils.SharedPreferencesUtil
import com.belrimex.www.utils.ToastUtils

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.nio.charset.StandardCharsets

import kotlin.random.Random

import okhttp3.RequestBody

import okio.Buffer

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Last login record parsed from preferences; getHeads() and getShopId() overwrite it on every
 * call, so it holds null after a read that finds no usable record.
 */
var mH5LoginData: H5LoginData? = null
/**
 * Each pick is uniform over the entries, so an entry listed twice is twice as likely to be chosen
 * as one listed once.
 */
val colorArr =
    arrayOf(
        "#dd0000",
        "#F90022",
        "#00BC1B",
        "#2d44f4",
        "#ffff00",
        "#FE0302",
        "#FE0302",
        "#FFAA02",
        "#FFD302",
        "#A0EE00",
        "#00CD00"
    )

/**
 * Picks an index in 0 until colorArr.size and parses that hex string into a packed ARGB Int; with
 * 11 entries, nextInt(11) yields 0 to 10.
 */
fun getRandomColor(): Int {
    val c = colorArr.get(Random.nextInt(colorArr.size))
    return Color.parseColor(c)
}

/**
 * Requests one video's comments as a single page: page is sent as the string "1" and size as
 * Int.MAX_VALUE, so the whole list is asked for in one reply.
 */
fun getRs(videoid: String): Call<Comm.CommBean> {
    val requestData = mapOf(
        "requestSystem" to "",
        "requestUri" to "/videoapi/getVideoComment",
        "requestData" to Gson().toJson(
            mapOf(
                "page" to "1",
                "size" to Int.MAX_VALUE,
                "videoid" to videoid
            )
        )
    )
    return XzRetrofitClient.zsGetRequestClient()
        .getCommList(getHeads(), requestData)
}

var isInit = false

@JvmField
var videoDetailId = ""
/**
 * Sends roomID as "id" together with type to "/liveapi/signAudience"; the caller executes the
 * returned Call and reads the common BaseRe reply.
 */
fun callSetviceInOrOut(roomID:String,type:String): Call<BaseRe> {
    val map = mapOf("id" to roomID,"type" to type)
    val requestData = mapOf(
        "requestSystem" to "",
        "requestUri" to "/liveapi/signAudience",
        "requestData" to Gson().toJson(map)
    )
    return XzRetrofitClient.zsGetRequestClient().sendRequest(getHeads(), requestData)
}
/**
 * Ranking query for a live room; under Gson's default settings a null keyword is left out of the
 * JSON rather than written as null.
 */
fun getLiveYqRank(roomID: String, type: String, page:Int,size:Int,keyword:String?): Call<LiveYqRankResponse> {
    val map = mapOf("liveid" to roomID, "type" to type,"page" to page,"size" to size,"keyword" to keyword)
    val requestData = mapOf(
        "requestSystem" to "",
        "requestUri" to "/liveapi/getLiveYqRank",
        "requestData" to Gson().toJson(map)
    )
    // sendRequest5 is the service method typed for LiveYqRankResponse, shared with getMyLiveYq.
    return XzRetrofitClient.zsGetRequestClient().sendRequest5(getHeads(), requestData)
}
/**
 * Same request shape as getLiveYqRank but without a type, sent to "/liveapi/getMyLiveYq".
 */
fun getMyLiveYq(roomID: String, page:Int,size:Int,keyword:String?): Call<LiveYqRankResponse> {
    val map = mapOf("liveid" to roomID,"page" to page,"size" to size,"keyword" to keyword)
    val requestData = mapOf(
        "requestSystem" to "",
        "requestUri" to "/liveapi/getMyLiveYq",
        "requestData" to Gson().toJson(map)
    )
    return XzRetrofitClient.zsGetRequestClient().sendRequest5(getHeads(), requestData)
}
/**
 * Both branches post to the same "/videoapi/addVideoComment" URI; only a reply (isReComm true)
 * also carries foruid and commentid. Example: isReComm false, videoid "v1", content "hi" gives
 * requestData {"id":"v1","content":"hi"}.
 */
fun sendReComm(isReComm:Boolean,videoid: String, content: String?, foruid: String?,commentid:String?): Call<BaseRe> {
    val map= if(isReComm) mapOf(
        "requestSystem" to "",
        "requestUri" to "/videoapi/addVideoComment",
        "requestData" to Gson().toJson(
            mapOf(
                "id" to videoid, "content" to content,"foruid" to foruid,"commentid" to commentid
            )
        )
    ) else mapOf(
        "requestSystem" to "",
        "requestUri" to "/videoapi/addVideoComment",
        "requestData" to Gson().toJson(mapOf("id" to videoid, "content" to content))
    )
    return XzRetrofitClient.zsGetRequestClient().sendRequest(getHeads(), map)
}

/**
 * Posts one comment id to "/videoapi/doCommentPraise" and returns the BaseRe call without
 * executing it.
 */
fun likeComm(id: String): Call<BaseRe> {
    val requestData = mapOf(
        "requestSystem" to "",
        "requestUri" to "/videoapi/doCommentPraise",
        "requestData" to Gson().toJson(mapOf("id" to id))
    )
    return XzRetrofitClient.zsGetRequestClient().sendRequest(getHeads(), requestData)
}

/**
 * The payload {"id":"id"} is a fixed literal; nothing from the caller is sent.
 */
fun getHomeTips(): Call<HomeTip> {
    val map = mapOf(
        "id" to "id"
    )
    val requestData = mapOf(
        "requestSystem" to "",
        "requestUri" to "/admin/getHomeTips",
        "requestData" to Gson().toJson(map)
    )
    return XzRetrofitClient.zsGetRequestClient().getHomeTip(getHeads(), requestData)
}

/**
 * Unlike the other requests, this map has only "requestSystem", with no URI or payload, so the
 * endpoint reached depends only on the ckProject service method.
 */
fun ckProject(): Call<ProjectGuide> {

    val map = mapOf(
        "requestSystem" to ""
    )
    return XzRetrofitClient.zsGetRequestClient().ckProject(getHeads(), map)
}

/**
 * Sends the placeholder payload {"":""}, so the only caller-specific input is the headers.
 */
fun getCommonlyTips(): Call<AlwasBean> {
    val requestData = mapOf(
        "requestSystem" to "",
        "requestUri" to "/shopapi/getCommonlyTips",
        "requestData" to Gson().toJson(mapOf("" to ""))
    )
    return XzRetrofitClient.zsGetRequestClient().getCommonlyTips(getHeads(), requestData)
}

/**
 * Posts content to "/shopapi/addCommonlyTips"; delCommonlyTips sends the identical payload shape
 * to the delete URI.
 */
fun addCommonlyTips(content: String): Call<BaseRe> {
    val requestData = mapOf(
        "requestSystem" to "",
        "requestUri" to "/shopapi/addCommonlyTips",
        "requestData" to Gson().toJson(mapOf("content" to content))
    )
    return XzRetrofitClient.zsGetRequestClient().sendRequest(getHeads(), requestData)
}

/**
 * Debug-level logcat output under one fixed tag shared by every log() call.
 */
fun log(msg: String) {
    Log.d("应用日志", msg)
}

/**
 * LogUtils.json formats msg as indented JSON under its own tag, so it suits JSON bodies such as
 * bodyToString output.
 */
fun networkLog(msg: String) {
    LogUtils.json("网络日志", msg)
}

/**
 * The payload carries no parameters, so the only user-specific input is the headers from
 * getHeads().
 */
fun getMyVideoList(): Call<MyVBean> {

    val map = mapOf(
        "requestSystem" to "",
        "requestUri" to "/videoapi/getMyVideoList",
        "requestData" to Gson().toJson(mapOf("" to ""))
    )
    return XzRetrofitClient.zsGetRequestClient()
        .getMyVideoList(getHeads(), map)
}

/**
 * Chooses between two payloads by type: an empty type also sends "_id" from the global
 * videoDetailId, and a non-empty type omits it. Example: type "" with videoDetailId "42" sends
 * "_id":"42" beside page, size, keyword, empty tags and isforward 0; type "hot" sends the same
 * fields without "_id".
 */
fun getVl(page: Int, size: Int, keyword: String?, type: String): Call<VideoList.Bean> {
    val map = if (type.isEmpty()) {
        mapOf(
            "requestSystem" to "",
            "requestUri" to "/videoapi/getVideoList",
            "requestData" to Gson().toJson(
                mapOf(
                    "page" to page,
                    "size" to size,
                    "keyword" to keyword,
                    "tags" to "",
                    "type" to type,
                    "isforward" to 0,
                    "_id" to videoDetailId
                )
            )
        )
    } else {
        mapOf(
            "requestSystem" to "",
            "requestUri" to "/videoapi/getVideoList",
            "requestData" to Gson().toJson(
                mapOf(
                    "page" to page,
                    "size" to size,
                    "keyword" to keyword,
                    "tags" to "",
                    "type" to type,
                    "isforward" to 0
                )
            )
        )
    }
    return XzRetrofitClient.zsGetRequestClient().getHomeVideoList(getHeads(), map)
}

/**
 * With no type and no keyword, the payload is the placeholder object {"":""}.
 */
fun getJLG(type: String? = null, keyword: String? = null): Call<JLGGG.JLGG> {
    // type == null selects the keyword-only form; any non-null type sends both type and keyword,
    // and Gson drops a null keyword from that JSON.
    val map = if (type == null) {
        mapOf(
            "requestSystem" to "",
            "requestUri" to "/shopapi/getShopSolitaireList",
            "requestData" to Gson()
                .toJson(if (keyword == null) mapOf("" to "") else mapOf("keyword" to keyword))
        )
    } else {
        mapOf(
            "requestSystem" to "",
            "requestUri" to "/shopapi/getShopSolitaireList",
            "requestData" to Gson()
                .toJson(
                    mapOf(
                        "type" to type,
                        "keyword" to keyword
                    )
                )
        )
    }

    return XzRetrofitClient.zsGetRequestClient()
        .jlg(getHeads(), map)
}

/**
 * isMy picks between the user's own list and the general list; both fix status to "2", and type is
 * sent only for the general list, where a null type is dropped from the JSON.
 */
fun getMaterialList(type: String? = null, isMy: Boolean): Call<SucaiB.Bean> {
    val map = if (isMy) {
        mapOf(
            "requestSystem" to "",
            "requestUri" to "/materialapi/getMyMaterialList",
            "requestData" to Gson().toJson(
                mapOf(
                    "status" to "2"
                )
            )
        )
    } else {
        mapOf(
            "requestSystem" to "",
            "requestUri" to "/materialapi/getMaterialList",
            "requestData" to Gson().toJson(
                mapOf(
                    "status" to "2", "type" to type
                )
            )
        )
    }
    return XzRetrofitClient.zsGetRequestClient().getMaterialList(getHeads(), map)
}

/**
 * Looks up help entries by category title, sent under the key "categorytitle".
 */
fun getjc(title: String): Call<GDJC> {

    val requestData = mapOf(
        "requestSystem" to "",
        "requestUri" to "/help/getHelpList",
        "requestData" to Gson().toJson(
            mapOf(
                "categorytitle" to title
            )
        )
    )
    return XzRetrofitClient.zsGetRequestClient().getJC(getHeads(), requestData)
}

/**
 * The payload is the fixed {"content":""}, so the caller supplies nothing beyond the headers.
 */
fun getManagerShop(): Call<ShopMannageBean> {
    val map = mapOf(
        "requestSystem" to "",
        "requestUri" to "/shopapi/getManagerShop",
        "requestData" to Gson().toJson(mapOf("content" to ""))
    )
    return XzRetrofitClient.zsGetRequestClient().getManagerShop(getHeads(), map)
}

fun delCommonlyTips(content: String): Call<BaseRe> {
    val requestData = mapOf(
        "requestSystem" to "",
        "requestUri" to "/shopapi/delCommonlyTips",
        "requestData" to Gson().toJson(mapOf("content" to content))
    )
    return XzRetrofitClient.zsGetRequestClient().sendRequest(getHeads(), requestData)
}

/**
 * Shows the dialog only when both the action label and the body text are non-empty; since both
 * default to "", a call that omits either one shows nothing.
 */
fun showHomeTip(
    appCompatActivity: AppCompatActivity,
    tvDoStr: String = "",
    tvContentStr: String = "",
    buttomlink: String
) {
    if (tvDoStr.isEmpty() || tvContentStr.isEmpty()) {
        return
    }
    // The lambda receives the dialog and its layout view, so the views are looked up and wired
    // there, and df is used to close the dialog from either button.
    CustomDialog.show(appCompatActivity, R.layout.layout_custom_creat2) { df, v ->
        val tvCancle = v.findViewById<TextView>(R.id.tvCancle)
        val tvdo = v.findViewById<TextView>(R.id.tvDo)
        tvdo.text = tvDoStr
        v.findViewById<TextView>(R.id.tvContent).text = tvContentStr
        // The action button opens buttomlink in WebViewPage and then dismisses the dialog; cancel
        // only dismisses it.
        tvdo.setOnClickListener {
            val intent = Intent(appCompatActivity, WebViewPage::class.java)
            intent.putExtra("url", buttomlink)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            appCompatActivity.startActivity(intent)
            df.doDismiss()
        }
        tvCancle.setOnClickListener {
            df.doDismiss()
        }
    }
}

/**
 * Sends the video id with the target shopid to "/videoapi/addVideoForward" and returns a Call
 * typed for the forward response.
 */
fun zhuanfa(id: String, shopId: String): Call<VideoForwardResponse> {
    val requestData = mapOf(
        "requestSystem" to "",
        "requestUri" to "/videoapi/addVideoForward",
        "requestData" to Gson().toJson(mapOf("id" to id, "shopid" to shopId))
    )
    return XzRetrofitClient.zsGetRequestClient().zhuanfa(getHeads(), requestData)
}

/**
 * The payload carries an empty id, which leaves the headers as the only caller-specific input.
 */
fun info(): Call<AccountInfo.Bean> {
    val map = mapOf(
        "requestSystem" to "",
        "requestUri" to "/userapi/info",
        "requestData" to Gson().toJson(mapOf("id" to ""))
    )
    return XzRetrofitClient.zsGetRequestClient()
        .info(getHeads(), map)
}

/**
 * Renders an OkHttp request body as text for logging. It returns "" for null and placeholder texts
 * for duplex and one-shot bodies, since a one-shot body can be written only once. It returns a
 * fixed error text if decoding fails, and a small JSON error object when writeTo throws
 * IOException.
 */
fun bodyToString(requestBody: RequestBody?): String {
    if (requestBody == null) {
        return ""
    }

    try {
        return if (requestBody.isDuplex()) {
            "duplex request body omitted"
        } else if (requestBody.isOneShot()) {
            "one-shot body omitted"
        } else {
            val buffer = Buffer()
            requestBody.writeTo(buffer)
            // Uses the charset from the Content-Type header when present; otherwise, and when the
            // media type has no charset parameter, it uses UTF-8.
            val charset = requestBody.contentType()?.charset(StandardCharsets.UTF_8) ?: StandardCharsets.UTF_8
            try {
                return buffer.readString(charset)
            } catch (e: Exception) {
                return "异常"
            }
        }
    } catch (e: IOException) {
        // An IOException from writeTo becomes a JSON-shaped string such as {"err": "closed"}.
        return "{\"err\": \"" + e.message + "\"}"
    }
}

/**
 * Serialises the three strings as a JSON array through Any.toJson; for example, ("a","b","c")
 * gives ["a","b","c"].
 */
fun toArray(p: String, q: String, r: String): String {
    return arrayOf(p, q, r).toJson()
}

// Counts the non-overlapping occurrences of subStr in str.
private fun getCount(str: String, subStr: String): Int {
    var count = 0
    var strTemp = str

    while (strTemp.contains(subStr)) {
        val index = strTemp.indexOf(subStr)
        // Cutting the string just past each match makes the next search start after it, so "aaaa"
        // with "aa" counts 2, not 3.
        strTemp = strTemp.substring(index + subStr.length, strTemp.length)
        count++
    }

    return count
}

fun ImageView.loadImage(url: String?) {
    // A url holding more than one "http" has the static host prepended twice; strip it
    val regex = Regex("https://static.mall-site.example/")
    // A url with two or more "http" occurrences has every match of the static-host pattern
    // removed; a url with one or none is used as given.
    val finalUrl = if (getCount(url ?: "", "http") >= 2) {
        regex.replace(url!!, "")
    } else {
        url
    }
    if (finalUrl.isNullOrEmpty()) {
        // Requests go through the application context from CommonUtils, so Glide ties them to the
        // application lifecycle rather than to a screen.
        Glide.with(CommonUtils.getContext())
            .load(R.mipmap.default_icon)
            .into(this)
        "图片路径为空,加载默认图片".d()
    } else {
        val rb = Glide.with(CommonUtils.getContext())
        var imageUrl = ""
        // Any url containing "http" is taken as absolute; everything else gets the image host
        // prefix from buildImageUrl.
        if (finalUrl.contains("http")) {
            imageUrl = finalUrl
            "加载图片 -> $imageUrl".d()
        } else {
            imageUrl = finalUrl.buildImageUrl()
            "加载图片 -> $imageUrl".d()
        }
        rb
            .load(imageUrl)
            .placeholder(R.mipmap.default_icon)
            .into(this)

    }
}

@JvmName("loadImageInto")
fun loadImage(imageView: ImageView, url: String?) = imageView.loadImage(url)

/**
 * Uses the same url cleanup and default-icon fallback as the one-argument loadImage, but the final
 * url carries a resize query for twice the given size at quality 95.
 */
fun ImageView.loadImage(url: String?, width: Int, height: Int) {
    val regex = Regex("https://static.mall-site.example/")
    val finalUrl = if (getCount(url ?: "", "http") >= 2) {
        regex.replace(url!!, "")
    } else {
        url
    }
    if (finalUrl.isNullOrEmpty()) {
        Glide.with(CommonUtils.getContext())
            .load(R.mipmap.default_icon)
            .into(this)
    } else {
        val imageUrl = if (finalUrl.contains("http")) {
            // For width 100 and height 50, the appended suffix is ?imageView2/3/w/200/h/100/q/95.
            finalUrl + "?imageView2/3/w/${width * 2}/h/${height * 2}/q/95"
        } else {
            finalUrl.buildImageUrl() + "?imageView2/3/w/${width * 2}/h/${height * 2}/q/95"
        }
        val rb = Glide.with(CommonUtils.getContext())
        log("加载的地址：$imageUrl")
        rb
            .load(imageUrl)
            .placeholder(R.mipmap.default_icon)
            .into(this)
    }
}

/**
 * Java overload of the sized loader under the same loadImageInto name.
 */
@JvmName("loadImageInto")
fun loadImage(imageView: ImageView, url: String?, width: Int, height: Int) = imageView.loadImage(url, width, height)

/**
 * Logs this string at debug level and returns Log.d's result, the number of bytes written, so it
 * can end an expression.
 */
fun String.d(): Int {
    return Log.d("应用", this)
}

/**
 * Error-level counterpart of d(), under the same tag.
 */
fun String.e(): Int {
    return Log.e("应用", this)
}

/**
 * Uses the fragment's context, which is null while the fragment is detached; that null is passed
 * on to ToastUtils as is.
 */
fun Fragment.toast(str: String) {
    ToastUtils.showShort(context, str)
}

fun Activity.toast(str: String) {
    ToastUtils.showShort(this, str)
}

/**
 * Ignores the receiver and shows the toast through the application context from CommonUtils.
 */
fun Context.toast(str: String) {
    ToastUtils.showShort(CommonUtils.getContext(), str)
}

/**
 * Java entry points named toastOn; the two overloads differ by parameter type, and the Fragment
 * one delegates to Fragment.toast.
 */
@JvmName("toastOn")
fun toast(context: Context?, str: String) = ToastUtils.showShort(context, str)

@JvmName("toastOn")
fun toast(fragment: Fragment, str: String) = fragment.toast(str)

/**
 * Prefixes XzConfig.IMAGEHEAND unless the string contains "http:" or "https:"; for example,
 * "img/a.png" becomes IMAGEHEAND + "img/a.png". This is a contains test, so a scheme anywhere in
 * the string counts.
 */
fun String.buildImageUrl(): String {
    return if (this.contains("http:") || this.contains("https:")) this else XzConfig.IMAGEHEAND + this
}

/**
 * Parses the stored login record on every call and builds the header map sent with each request.
 * "isAndroid" and "istuige" are fixed to "1", and the other values come from the stored header. An
 * empty map means no login, which makes the callback helpers skip their request.
 */
fun getHeads(): Map<String, String> {
    // Assigning the global means every getHeads() call also refreshes mH5LoginData for other
    // readers.
    mH5LoginData =
        Gson().fromJson(
            SharedPreferencesUtil.getString(CommonUtils.getContext(), "h5LoginData"),
            H5LoginData::class.java
        )
    if (mH5LoginData == null) {
        return emptyMap()
    }
    return mapOf(
        "content-type" to mH5LoginData!!.header.content_type,
        "isAndroid" to "1",
        "isWeixin" to mH5LoginData!!.header.isWeixin,
        "isWeixinMini" to mH5LoginData!!.header.isWeixinMini,
        "session" to mH5LoginData!!.header.session,
        "xzAppId" to mH5LoginData!!.header.xzAppId,
        "istuige" to "1"
    )
}

/**
 * These receivers are more specific than Any, so Kotlin picks these members over Any.toJson for
 * them; the output is the same Gson serialisation.
 */
fun Live.Bean.toJson(): String {
    return Gson().toJson(this)
}

fun Live.Goodslist.toJson(): String {
    return Gson().toJson(this)
}

fun LiveShopData.toJson(): String {
    return Gson().toJson(this)
}

fun LiveCustomMsgBean.toJson(): String {
    return Gson().toJson(this)
}

/**
 * Friend list request; as with the other {"":""} payloads, only the headers vary by user.
 */
fun getFriendsList(): Call<FriendList.FriendBean> {
    val map = mapOf(
        "requestSystem" to "",
        "requestUri" to "/tximapi/getMyFriends",
        "requestData" to Gson().toJson(mapOf("" to ""))
    )
    return XzRetrofitClient.zsGetRequestClient()
        .getFriends(getHeads(), map)
}

/**
 * Reads "manageShopId" from the session value, which is itself a JSON object string. A missing
 * login, a null or non-JSON session, or a missing key all end in "" through the catch.
 */
fun getShopId(): String {
    mH5LoginData =
        Gson().fromJson(
            SharedPreferencesUtil.getString(CommonUtils.getContext(), "h5LoginData"),
            H5LoginData::class.java
        )
    return try {
        JSONObject(mH5LoginData?.header?.session)
            .getString("manageShopId")
    } catch (e: Exception) {
        ""
    }
}

/**
 * Sends the shop id read from the session, so with no login the shopid sent is "".
 */
fun dpxn(): Call<DPXX.Bean> {
    val requestData = mapOf(
        "requestSystem" to "",
        "requestUri" to "/shopapi/getShopBasicinfo",
        "requestData" to Gson().toJson(mapOf("shopid" to getShopId())),
    )
    return XzRetrofitClient.zsGetRequestClient()
        .dpxx(getHeads(), requestData)
}

/**
 * Fetches the app setup from "/set/getBelrimexSetup" with {"result":"appSet"}, parsed as UpBean.
 */
fun checkUpdateNew(): Call<UpBean> {
    val requestData = mapOf(
        "requestSystem" to "",
        "requestUri" to "/set/getBelrimexSetup",
        "requestData" to Gson().toJson(mapOf("result" to "appSet")),
    )
    return XzRetrofitClient.zsGetRequestClient().checkUpdate(getHeads(), requestData)
}

/**
 * The OK listener opens the login page path in WebViewPage, dismisses the dialog and returns true.
 */
fun showLoginDialog(appCompatActivity: AppCompatActivity) {
    var dialog = MessageDialog.build(appCompatActivity)

    dialog.setMessage("您还未登陆，是否去登陆")
    dialog.setCancelButton("再看看")
    dialog.setOkButton("登陆")
    dialog.setOnOkButtonClickListener { baseDialog, v ->
        val intent = Intent(appCompatActivity, WebViewPage::class.java)
        intent.putExtra("url", "/pages/user/login/login")
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        appCompatActivity.startActivity(intent)
        dialog.doDismiss()
        true
    }

    dialog.show()
}

/**
 * Shows a share sheet with two items, each built from an icon and a label, titled after the second
 * item.
 */
fun fabushipin(activity: AppCompatActivity) {
    ShareDialog.show(
        activity,
        listOf(
            ShareDialog.Item(activity, R.mipmap.lzzz, "拍摄"),
            ShareDialog.Item(activity, R.mipmap.bjjj, "相册")
        )
    ) { dialog, itemIndex, item ->
        dialog.doDismiss()
        true
    }.setTitle("相册")
}

/**
 * Maps a page path to a tab index: 3 only when the path contains the my-page path and not the
 * index-page path, otherwise 0. Example: "/pages/client_my/client_my" gives 3, and
 * "/pages/client_index/client_index" gives 0.
 */
fun getSelecNumber(str: String): Int {
    if (!str.contains("/client_index/client_index") &&
        str.contains("/client_my/client_my")
    ) {
        return 3
    }
    return 0
}

/**
 * Posts roomId as "id" together with account and num; Gson writes num as a JSON number, not a
 * string.
 */
fun addLiveReward(roomId: String, account: String, num: Int): Call<BaseRe> {
    val requestData = mapOf(
        "requestSystem" to "",
        "requestUri" to "/liveapi/addLiveReward",
        "requestData" to Gson().toJson(mapOf("id" to roomId, "account" to account, "num" to num))
    )
    return XzRetrofitClient.zsGetRequestClient().sendRequest(getHeads(), requestData)
}

/**
 * Posts userid to "/liveapi/doSubscribe", building the request map inline.
 */
fun likeOrDisLike_(userId: String): Call<BaseRe> {
    return XzRetrofitClient.zsGetRequestClient().sendRequest(
        getHeads(),
        mapOf(
            "requestSystem" to "", "requestUri" to "/liveapi/doSubscribe",
            "requestData" to Gson().toJson(mapOf("userid" to userId))
        )
    )
}

/**
 * Fetches the broadcast details for liveId, parsed as Live.Bean through sendRequest3.
 */
fun getPlayerUrl(liveId: String): Call<Live.Bean> {
    return XzRetrofitClient.zsGetRequestClient().sendRequest3(
        getHeads(),
        mapOf(
            "requestSystem" to "", "requestUri" to "/liveapi/getClientBroadcastLiveDetail",
            "requestData" to Gson().toJson(mapOf("id" to liveId))
        )
    )
}

/**
 * Adds the listed user ids to groupid and enqueues the request at once. A code 0 reply shows a
 * long toast and finishes this activity; otherwise it toasts the server message, or a network
 * error for a non-2xx reply.
 */
fun Activity.addGroup(groupid: String, list: List<String>) {
    val requestData = mapOf(
        "requestSystem" to "",
        "requestUri" to "/tximapi/batchAddGroupUser",
        "requestData" to Gson().toJson(mapOf("groupid" to groupid, "userids" to list))
    )
    XzRetrofitClient.zsGetRequestClient().sendRequest(getHeads(), requestData)
        .enqueue(object : Callback<BaseRe> {
            override fun onFailure(call: Call<BaseRe>, t: Throwable) {
                toast("请求失败")
            }

            override fun onResponse(call: Call<BaseRe>, response: Response<BaseRe>) {
                if (response.isSuccessful) {
                    val re = response.body()!!
                    if (re.code == 0) {
                        com.blankj.utilcode.util.ToastUtils.showLong("邀请成功")
                        finish()
                    } else {
                        // errorMessage may be null, in which case the text "error" is shown.
                        toast(re.errorMessage ?: "error")
                    }
                } else {
                    toast("网络异常，请稍后再试")
                }
            }
        })
}

/**
 * Returns without enqueueing or calling calback when there is no login, so the caller gets no
 * callback at all in that case. The payload asks for groupid "", idtype 3 and status 0 with size
 * Int.MAX_VALUE.
 */
fun getGroupAplyCount(calback: Callback<AplyGroup.Data>) {
    val heads = getHeads()
    if (heads.isEmpty()) {
        return
    }
    val client = XzRetrofitClient.zsGetRequestClient()
    val map = mapOf(
        "requestSystem" to "",
        "requestUri" to "/tximapi/getGroupMember",
        "requestData" to Gson()
            .toJson(
                mapOf(
                    "page" to 1,
                    "size" to Int.MAX_VALUE, "groupid" to "", "idtype" to 3, "status" to 0
                )
            )
    )
    "获取群聊申请数量：请求头：${getHeads()},上传参数：$map".d()
    // The log line above calls getHeads() again and re-reads preferences, while the request uses
    // the heads captured at the start.
    client.getGroupAply(heads, map).enqueue(calback)
}

/**
 * Same guard-then-enqueue pattern as getGroupAplyCount, requesting the share picture of one live
 * room.
 */
fun getShareLivePic(liveId: String, calback: Callback<LiveSharedPic>) {
    val heads = getHeads()
    if (heads.isEmpty()) {
        return
    }
    val client = XzRetrofitClient.zsGetRequestClient()
    val map = mapOf(
        "requestSystem" to "",
        "requestUri" to "/liveapi/getSharePic",
        "requestData" to Gson()
            .toJson(
                mapOf(
                    "id" to liveId
                )
            )
    )
    "获取群聊申请数量：请求头：${getHeads()},上传参数：$map".d()
    client.getLivePic(heads, map).enqueue(calback)
}

/**
 * Adds goodsid to groupid under the same no-login guard; the reply is the common BaseRe.
 */
fun addHxGroupGoods(goodsid: String, groupid: String, calback: Callback<BaseRe>) {
    val heads = getHeads()
    if (heads.isEmpty()) {
        return
    }
    val client = XzRetrofitClient.zsGetRequestClient()
    val map = mapOf(
        "requestSystem" to "",
        "requestUri" to "/tximapi/addHxGroupGoods",
        "requestData" to Gson()
            .toJson(mapOf("goodsid" to goodsid, "groupid" to groupid))
    )
    "加入推荐商品：请求头：${getHeads()},上传参数：$map".d()
    client.sendRequest(heads, map).enqueue(calback)
}

/**
 * Translates type into two payload fields: 0 gives recommend "1" and type "", 1 gives recommend ""
 * and type "join", and any other value gives recommend "" and type "my".
 */
fun getActivities(type: Int, calback: Callback<ActivityListResponse>) {
    val heads = getHeads()
    if (heads.isEmpty()) {
        return
    }
    val client = XzRetrofitClient.zsGetRequestClient()

    val map = mapOf(
        "requestSystem" to "",
        "requestUri" to "/activityapi/getActivityList", "requestData" to Gson().toJson(
            mapOf(
                "page" to 1,
                "size" to Int.MAX_VALUE,
                "recommend" to if (type == 0) "1" else "",
                "type" to if (type == 0) "" else if (type == 1) "join" else "my"
            )
        )
    )

    "获取活动列表：请求头：${getHeads()},上传参数：$map".d()
    client.getaty(heads, map).enqueue(calback)
}

/**
 * Writes bm into a folder under external storage, deleting any existing file of the same name
 * first, then registers the path through MediaStore.Images.Media.insertImage.
 */
fun Activity.saveBitmap(bm: Bitmap, fileName: String) {
    val dirFile = File(Environment.getExternalStorageDirectory(), "mallsite")
    if (!dirFile.exists()) {
        dirFile.mkdir()
    }
    val myCaptureFile = File(dirFile, fileName)
    if (myCaptureFile.exists()) {
        myCaptureFile.delete()
    }
    try {
        val bos =
            FileOutputStream(myCaptureFile)
        // PNG is lossless, so the quality argument 90 has no effect on the output.
        bm.compress(Bitmap.CompressFormat.PNG, 90, bos)
        bos.flush()
        bos.close()
    } catch (e: FileNotFoundException) {
        e.printStackTrace()
        toast("保存失败")
    } catch (e: IOException) {
        e.printStackTrace()
        toast("保存失败")
    }
    // Any exception from insertImage is only printed and is not reported to the user.
    try {
        MediaStore.Images.Media
            .insertImage(
                contentResolver,
                myCaptureFile.absolutePath,
                fileName,
                null
            )
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Returns null instead of a Call when getHeads() is empty, so callers must handle both outcomes.
 */
fun getMyJoinGroup(keyword: String?): Call<BaseRe>? {
    val requestData = mapOf(
        "requestSystem" to "",
        "requestUri" to "/tximapi/getMyJoinGroup",
        "requestData" to Gson().toJson(mapOf("keyword" to keyword)),
    )
    val heads = getHeads()
    if (heads.isEmpty()) {
        return null
    }
    return XzRetrofitClient.zsGetRequestClient().sendRequest(heads, requestData)
}

/**
 * Reads the group details, typed through sendRequest6 as GroupAuthorityResponse; returns null when
 * not logged in.
 */
fun getBanGroupActions(groupid: String): Call<GroupAuthorityResponse>? {
    val requestData = mapOf(
        "requestSystem" to "",
        "requestUri" to "/tximapi/getGroupDetail",
        "requestData" to Gson().toJson(mapOf("id" to groupid)),
    )
    val heads = getHeads()
    return if (heads.isEmpty()) {
        null
    } else {
        XzRetrofitClient.zsGetRequestClient().sendRequest6(heads, requestData)
    }
}

/**
 * Passes actions through unchanged as "authority" for the group; returns null when not logged in.
 */
fun setBanGroupActions(groupid: String, actions: String): Call<BaseRe>? {
    val requestData = mapOf(
        "requestSystem" to "",
        "requestUri" to "/tximapi/updateGroupInfo",
        "requestData" to Gson()
            .toJson(
                mapOf("groupid" to groupid, "authority" to actions)
            ),
    )
    val heads = getHeads()
    return if (heads.isEmpty()) {
        null
    } else {
        XzRetrofitClient.zsGetRequestClient()
            .sendRequest(heads, requestData)
    }

}

// Share links become local page paths; JSON payloads become the bean selected by "qrType".
fun QRDataSplit(hrefStr: String): Any? {
    // A share-host link is rewritten by replacing the host plus "/p/" with "/pages/"; for example,
    // host + "/p/goods/detail?id=1" becomes "/pages/goods/detail?id=1".
    if (hrefStr.contains("https://share.promo-site.example")) {
        return hrefStr.replace("https://share.promo-site.example/p/", "/pages/")
    }
    // This is checked after the share host, so a string containing both hosts is handled by the
    // first branch.
    if (hrefStr.contains("https://mall-site.example")) {
        return hrefStr.replace("https://mall-site.example/p/", "/pages/")
    }
    try {
        // Any other input must be a JSON object with an integer "qrType" and a "data" string.
        // qrType 0 decodes data as QROtherData and 1 as AddFriendQRBean; other values and any
        // parse error give null.
        return when (JSONObject(hrefStr).getInt("qrType")) {
            0 -> {
                Gson().fromJson(
                    JSONObject(hrefStr)
                        .getString("data"), QROtherData::class.java
                )
            }
            1 -> {
                Gson().fromJson(
                    JSONObject(hrefStr)
                        .getString("data"), AddFriendQRBean::class.java
                )
            }
            else -> {
                null
            }
        }
    } catch (e: Exception) {
        return null
    }
}

/**
 * Generic Gson serialisation; toArray relies on it for string arrays.
 */
fun Any.toJson(): String {
    return Gson().toJson(this)
}

/**
 * Top chat ids are kept as one comma-joined string under "topChatsKey". Membership compares whole
 * ids, so with "abc" stored, adding "ab" stores "abc,ab" and adding "abc" again does nothing.
 */
fun String.addTopChatConversionId() {
    // Collects the new stored value; the early return below skips the write when the id is already
    // present.
    val ids = StringBuffer()
    val str = SharedPreferencesUtil.getString(
        CommonUtils.getContext(),
        "topChatsKey"
    )
    if (str.isNullOrEmpty()) {
        ids.append(this)
    } else {
        if (str.split(",").contains(this)) {
            return
        }
        ids.apply {
            append(str)
            append(",")
            append(this@addTopChatConversionId)
        }
    }
    // Writes back the whole joined string, so ids stay in insertion order with the newest last.
    SharedPreferencesUtil
        .putString(
            CommonUtils.getContext(),
            "topChatsKey", ids.toString()
        )
}

/**
 * Removal drops the entries equal to the id and joins the rest again. For example, "a,b,c" with
 * "b" removed becomes "a,c", and "ab,b" with "b" removed becomes "ab".
 */
fun String.removeTopChatConversionId() {
    val str = SharedPreferencesUtil.getString(
        CommonUtils.getContext(),
        "topChatsKey"
    )
    // A missing or empty stored value leaves preferences untouched. The substring test only exits
    // early when the id cannot be present; the split and filter below still remove whole ids only.
    if (!str.isNullOrEmpty()) {
        if (!str.contains(this)) {
            return
        }
        SharedPreferencesUtil
            .putString(
                CommonUtils.getContext(),
                "topChatsKey",
                str.split(",").filter { it != this }.joinToString(",")
            )
    }
}

/**
 * The receiver is not used; the list comes only from preferences. An empty stored string gives an
 * empty list, because "".split(",") yields one empty entry that the filter removes.
 */
fun Any.getTopChatConversionIds(): List<String> {
    val str = SharedPreferencesUtil.getString(
        CommonUtils.getContext(),
        "topChatsKey"
    )

    // Splitting on commas and dropping empty entries absorbs stray commas in the stored string.
    // The map step only logs each id and returns it unchanged.
    return str.split(",")
        .filter { it.isNotEmpty() }
        .map {
            "存储的结果->$it".d()
            it
        }
}

/**
 * This compares whole ids as adding does, so "ab" does not count as pinned when only "abc" is stored.
 */
fun String.isTopChat(): Boolean {
    val str = SharedPreferencesUtil.getString(
        CommonUtils.getContext(),
        "topChatsKey"
    )
    // A null or empty stored value means no conversation is pinned.
    return if (str.isNullOrEmpty()) false else str.split(",").contains(this)
}
