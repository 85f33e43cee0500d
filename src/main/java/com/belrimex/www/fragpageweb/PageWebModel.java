/*
 * Backs a web page fragment by resolving its URL to an HTML page, building the toolbar from JSON
 * settings, and running the native actions the page asks for: payments, cookies, bridged HTTP
 * calls, sharing, social login and file upload. parsingPagUrl maps the URL to an asset path under
 * "manifest/". loadHtmlData then reads that file, or fetches the page over the network when it is
 * not bundled, and parsingPageHtmlData merges page, component and template into one HTML string
 * that backPageHtmlData returns. Most work runs inside RxJava Observables on the io scheduler, and
 * results are delivered on the Android main thread. Results pass between steps through mutable
 * fields, so each getter gives meaningful values only after the step that fills it has run.
 */
package com.belrimex.www.fragpageweb;

import android.content.Context;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.belrimex.www.R;
import com.belrimex.www.actsplash.ToolBarAndMenuTabUtils;
import com.belrimex.www.api.XzRetrofitClient;
import com.belrimex.www.data.Constant;
import com.belrimex.www.data.XzAccessToken;
import com.belrimex.www.data.XzConfig;
import com.belrimex.www.data.modelBean.HtmlDataBean;
import com.belrimex.www.data.modelBean.XzPayBean;
import com.belrimex.www.utils.CommonUtils;
import com.belrimex.www.utils.FileUtil;
import com.belrimex.www.utils.LogUtils;
import com.belrimex.www.utils.SharedPreferencesUtil;
import com.belrimex.www.utils.ToastUtils;
import com.belrimex.www.utils.aply.PayResult;
import com.belrimex.www.utils.aply.PayUtil;
import com.belrimex.www.utils.wxpay.WXPayUtil;
import com.belrimex.www.zww.KtKt;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import me.shaohui.advancedluban.Luban;

import okhttp3.Cookie;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the per-page state for one fragment. Fields written by the parsing, payment, share and
 * login calls are later read by the getters and by the pay and share senders, so one instance is
 * tied to one page URL.
 */
public class PageWebModel implements PageWebContract.Model {
    private final String TAG = "PageWebModelLog";

    /**
     * assets路径
     */
    public String loadStyle = "app";
    /**
     * Set to "assets" when the URL is parsed; not read anywhere in this class.
     */
    public String loadFrom = "assets";
    private String title;
    private String rightIcon;
    private String rightName;
    private String textColor;
    /**
     * Title text colour; stays "#000000" unless the toolbar entry has a non-empty "textColor".
     */
    private String colorStr = "#000000";
    private String bgColor;
    public String urlCookieDomain;
    /**
     * Receives the uploadFile progress and result messages that are sent to the page's JavaScript.
     */
    private PageWebPresenter xzPresenter;
    private Context xzAppContext;
    private String login_website_uid = "";

    /**
     * 使用微信支付传递的参数
     */
    private HashMap<String, String> map_WX_Param = new HashMap<>();

    /**
     * Signed order string handed to PayUtil; it is filled by query_app_pay or action_aliPay, and
     * toAliPay refuses to pay while it is null.
     */
    private String apliPaySign;

    /**
     * 银联支付的请求返回值
     */
    private String unionPayString;
    /**
     * Toolbar background from the matched toolbar entry; backToolBarBackgroundColor falls back to
     * Constant.topBarColor while it is empty.
     */
    private String toolbarBgColor;


    private AppCompatActivity xzActivity;
    /**
     * Set to true once a toolbar entry with a non-zero "showTop" is found; it is never reset to
     * false.
     */
    private boolean isHasTopBar;
    private String pageUrl;
    private String requestData;
    /**
     * Lifecycle source used by some chains to dispose their subscription when the fragment reaches
     * STOP; parsingPagUrl, the unread-count query and the bridged requests are not bound to it.
     */
    LifecycleProvider<FragmentEvent> provider;

    /**
     * 当url不在domainList中时跳转到浏览器打开相关链接
     */
    private boolean bGotoBrowser = false;

    /**
     * html片段、css内容、js内容
     */
    StringBuffer componentsStr;
    /**
     * Both buffers are rebuilt by getJsonString for every page; cssStr has jsStr appended to it
     * when it is substituted into the template.
     */
    StringBuffer cssStr;
    StringBuffer jsStr;
    /**
     * Maps each component key from "usingComponents" to the HTML text of that component and is
     * substituted into the template as JSON.
     */
    private JSONObject componentsJson;

    /**
     * assets目录中的静态资源路径
     */
    private String assetsStaticPath = "manifest/static";

    /**
     * Final output: asset base URL plus merged HTML; it stays null until parsingPageHtmlData
     * succeeds.
     */
    private HtmlDataBean pageHtmlData;
    private String htmlResult;
    private String dataHtml;
    private String templateHtml;
    /**
     * parsingPagUrl first assigns Constant.ZIP_BASE_PATH and then overwrites it with "manifest/"
     * inside the emitter, so asset lookups use "manifest/".
     */
    private String basePath;
    /**
     * systemId and moduleId are the third-last and second-last URL segments, and they fill the
     * "{{systemId}}/{{moduleId}}/{{moduleId}}" placeholder.
     */
    private String systemId;
    /**
     * Starts as "pages"; a host segment containing XzConfig.APP_HOST appends its first
     * dot-separated label to it.
     */
    private String temOrApps;
    private String moduleId;
    /**
     * Asset path of the page HTML, for example "manifest/shop/goods/detail.html"; the matching
     * ".json" config is derived from it by swapping the extension.
     */
    private String filepath;

    //Toolbar 数据
    private JSONObject toolBarObj;
    /**
     * Parsed "nav" object of the matched toolbar entry; the backToolBarLeft, backToolBarMiddle and
     * backToolBarRight getters dereference it without a null check, so they need appToolBarFormat
     * to have emitted true first.
     */
    protected JSONObject navObj;
    /**
     * Starts true, and readPageConfig can only switch it to false, so any config in the component
     * tree with "enablePullDownRefresh": false turns refresh off.
     */
    private boolean enablePullDownRefresh = true;
    private boolean isTabFrag;


    /**
     * Path actually uploaded, which is either the compressed image or the original file; it is set
     * just before uploadQiNiu, which reads it.
     */
    String uploadFilePath;
    /**
     * Built lazily on the first upload and then reused for every later upload by this model.
     */
    UploadManager uploadManager;
    String uploadFileName;


    /**
     * Application context serves assets, preferences and toasts; the activity is needed for asset
     * existence checks, share actions, payment and social login.
     */
    PageWebModel(PageWebFragment webFragment, PageWebPresenter xzPresenter, String pageUrl, String requestData, AppCompatActivity xzActivity, LifecycleProvider<FragmentEvent> provider) {
        this.pageUrl = pageUrl;
        this.requestData = requestData;
        this.xzActivity = xzActivity;
        this.xzAppContext = CommonUtils.getContext();
        this.xzPresenter = xzPresenter;
        this.provider = provider;
    }

    @Override
    public Boolean backEnablePullDownRefresh() {
        return enablePullDownRefresh;
    }

    /**
     * Finds the toolbar settings for the current page on an io thread and emits true when a
     * visible toolbar entry was applied, false otherwise; the subscription is disposed when the
     * fragment stops.
     */
    @Override
    public void appToolBarFormat(Observer<Boolean> observer) {
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            // A null map from ToolBarAndMenuTabUtils means no toolbar settings are loaded, so
            // false is emitted.
            toolBarObj = ToolBarAndMenuTabUtils.getToolBarObj();
            if (toolBarObj == null) {
                emitter.onNext(false);
            } else {
                String TemUrl = pageUrl;
                // Absolute URLs are reduced to the path by removing XzConfig.baseUrl, and the
                // query is then dropped so that lookups use the bare path.
                if (TemUrl.startsWith("http")) {
                    TemUrl = TemUrl.replace(XzConfig.baseUrl, "");
                }
                if (TemUrl.contains("?")) {
                    TemUrl = TemUrl.substring(0, TemUrl.indexOf("?"));
                }
                // A leading slash gives an empty first element, so "/t/home" splits into ["", "t",
                // "home"] and TemArray[1] is the first real segment; fewer than two elements emits
                // false.
                String[] TemArray = TemUrl.split("/");
                try {
                    if (TemArray.length > 1) {
                        JSONObject topBarObj = null;
                        // Tab pages (second segment "t") are keyed by their whole path, such as
                        // "/t/home", and mark this model as a tab fragment.
                        if (TemArray[1].equals("t")) {
                            //判断当前json文件中是否有当前路径的topbar信息
                            if (!toolBarObj.has(TemUrl)) {
                                emitter.onNext(false);
                                emitter.onComplete();
                            }
                            LogUtils.i(TAG, toolBarObj.getString(TemUrl));
                            topBarObj = new JSONObject(toolBarObj.getString(TemUrl));
                            isTabFrag = true;
                        } else {
                            //判断当前json文件中是否有当前路径的topbar信息
                            if (TemArray[1].contains(".")) {
                                // Other pages are keyed by their first segment without extension,
                                // so "/index.html" looks up "index".
                                TemArray[1] = TemArray[1].substring(0, TemArray[1].indexOf("."));
                            }
                            if (toolBarObj.has(TemArray[1])) {
                                LogUtils.i(TAG, TemUrl +","+ TemArray[1]);
                                LogUtils.i(TAG, toolBarObj.getString(TemArray[1]));
                                topBarObj = new JSONObject(toolBarObj.getString(TemArray[1]));
                            } else {
                                emitter.onNext(false);
                                emitter.onComplete();
                            }
                        }
                        // topBarObj stays null when no entry matched, in which case only the false
                        // emitted above reaches the observer.
                        if (topBarObj != null) {
                            // getInt throws JSONException when "showTop" is missing; that
                            // exception is caught below and only printed.
                            int isShowTopbar = topBarObj.getInt("showTop");
                            if (isShowTopbar == 0) {
                                emitter.onNext(false);
                                emitter.onComplete();
                            }
                            isHasTopBar = true;

                            // getString throws when "navBgcolor" or "textColor" is absent, so each
                            // matched entry must carry both keys, even if empty.
                            if (!TextUtils.isEmpty(topBarObj.getString("navBgcolor"))) {
                                toolbarBgColor = topBarObj.getString("navBgcolor");
                            } else {
                                toolbarBgColor = Constant.topBarColor;
                            }
                            if (!TextUtils.isEmpty(topBarObj.getString("textColor"))) {
                                colorStr = topBarObj.getString("textColor");
                            }
                            if (topBarObj.has("title")) {
                                title = topBarObj.getString("title");
                            }
                            // "nav" is stored as a JSON string inside the entry and is parsed a
                            // second time here.
                            navObj = new JSONObject(topBarObj.getString("nav"));
                            emitter.onNext(true);
                            emitter.onComplete();
                        }
                    } else {
                        emitter.onNext(false);
                        emitter.onComplete();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(provider.bindUntilEvent(FragmentEvent.STOP))
                .subscribe(observer);
    }

    /**
     * Falls back to Constant.topBarColor when no toolbar colour was set.
     */
    @Override
    public String backToolBarBackgroundColor() {
        return TextUtils.isEmpty(toolbarBgColor) ?
                Constant.topBarColor : toolbarBgColor;
    }

    @Override
    public String backToolBarTitleColor() {
        return colorStr;
    }

    /**
     * Uses the page title from the toolbar entry or from "navigationBarTitleText"; when neither is
     * set it falls back to the app name resource.
     */
    @Override
    public String backToolBarTitleContent() {
        return !TextUtils.isEmpty(title) ? title
                : xzAppContext.getResources().getString(R.string.app_name);
    }

    /**
     * An icon takes priority over a text label, and "" is returned when the config gave neither.
     */
    @Override
    public String toolBarRightContent() {
        return TextUtils.isEmpty(rightIcon) ?
                (!TextUtils.isEmpty(rightName) ? rightName : "") : rightIcon;
    }

    @Override
    public String toolBarRightbgColor() {
        return bgColor;
    }

    @Override
    public String toolBarRighttextColor() {
        return textColor;
    }

    /**
     * The three item getters parse the stored string under "leftItem", "middleItem" or "rightItem"
     * and return null when the key is absent or does not parse.
     */
    @Override
    public JSONObject backToolBarLeft() {
        if (navObj.has("leftItem")) {
            try {
                return new JSONObject(navObj.getString("leftItem"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public JSONObject backToolBarMiddle() {
        if (navObj.has("middleItem")) {
            try {
                return new JSONObject(navObj.getString("middleItem"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public JSONObject backToolBarRight() {
        if (navObj.has("rightItem")) {
            try {
                return new JSONObject(navObj.getString("rightItem"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public String backUrlCookieDomain() {
        return urlCookieDomain;
    }


    /**
     * Classifies pageUrl on an io thread. It emits PAGE_WEB_TO_BROWSER for an http URL whose host
     * is not listed; otherwise it builds filepath and hands the same emitter to loadHtmlData,
     * which emits PAGE_WEB_LOAD_HTML or an error.
     */
    @Override
    public void parsingPagUrl(Observer<PageWebFilterType> observer) {
        basePath = Constant.ZIP_BASE_PATH;
        Observable.create((ObservableOnSubscribe<PageWebFilterType>) emitter -> {
            //基础路径
            loadFrom = "assets";
            basePath = "manifest" + File.separator;
            temOrApps = "pages";
            //去掉后面的get参数
            int index = pageUrl.indexOf("?");
            String TemUrl;
            if (pageUrl.startsWith("http")) {
                TemUrl = pageUrl;
            } else {
                TemUrl = (index != -1) ? pageUrl.substring(0, index) : pageUrl;
            }
            String[] TemArray = null;
            //设置webView默认cookie的Domain
            urlCookieDomain = XzConfig.DOMAIN;
            // Relative example: "pages/shop/goods/detail?id=3" becomes "pages/shop/goods/detail"
            // and splits into four segments, the first of which is then skipped as if it were a
            // host.
            if (!pageUrl.startsWith("http")) {
                TemArray = TemUrl.split("/");
            } else {
                // Any domainList entry that occurs as a substring anywhere in the URL counts as a
                // match.
                boolean bDomainInList = false;
                for (int i = 0; i < XzConfig.domainList.size(); i++) {
                    if (pageUrl.contains(XzConfig.domainList.get(i)))
                        bDomainInList = true;
                }
                //判断是否在domainList中
                if (!bDomainInList) {
                    // Sets a field that stays true for this model; the path-building branch below
                    // is skipped and the observer completes with only the browser type.
                    bGotoBrowser = true;
                    emitter.onNext(PageWebFilterType.PAGE_WEB_TO_BROWSER);
                    emitter.onComplete();
                } else {
                    TemUrl = (index != -1) ? pageUrl.substring(0, index) : TemUrl;
                    String shortUrl;
                    shortUrl = TemUrl.substring(TemUrl.indexOf("//") + 2);
                    TemArray = shortUrl.split("/");
                    if (TemArray.length > 0) {
                        urlCookieDomain = TemArray[0];
                    }
                }
            }

            // TemArray is non-null here: it is set in the relative branch and in the in-list http
            // branch.
            if (!bGotoBrowser) {
                //域名包含APP_HOST时，将子域名拼接到temOrApps
                if (TemArray[0].contains(XzConfig.APP_HOST)) {
                    // The split uses an escaped dot because String.split takes a regex.
                    String[] TemHost = TemArray[0].split("\\.");
                    if (TemHost.length > 0) {
                        temOrApps = temOrApps + File.separator + TemHost[0];
                    }
                }

                filepath = basePath;
                //跳过第一段（域名），拼接其余路径
                for (int i = 1; i < TemArray.length; i++) {
                    // Avoids a double separator right after basePath, which already ends in "/".
                    // With segments [pages, shop, goods, detail] this builds
                    // "manifest/shop/goods/detail".
                    if (filepath.endsWith("/")) {
                        filepath = filepath + TemArray[i];
                    } else {
                        filepath = filepath + File.separator + TemArray[i];
                    }
                    // With four segments, index 1 ("shop") becomes systemId and index 2 ("goods")
                    // becomes moduleId; a URL with only two segments sets neither of them.
                    if (i == TemArray.length - 1 - 1 - 1) {
                        systemId = TemArray[i];
                    }
                    if (i == TemArray.length - 1 - 1) {
                        moduleId = TemArray[i];
                    }
                }
                //拼接路径
                filepath = filepath + ".html";
                // ".html" has just been appended, so filepath names the page asset, for example
                // "manifest/shop/goods/detail.html".
                loadHtmlData(emitter);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Reads the shared template and then the bundled page file; a missing page, or any exception
     * including a missing template, falls through to the network fetch with the same emitter.
     */
    @Override
    public void loadHtmlData(ObservableEmitter<PageWebFilterType> emitter) {
        LogUtils.i(TAG, "loadHtmlData: " + filepath);
        // The template must be read before parsingPageHtmlData, which substitutes into
        // templateHtml and does not reload it.
        try {
            //获取模板文件内容
            templateHtml = WebViewJavascriptBridge.convertStreamToString(xzAppContext.getAssets().open("manifest/static/app/template.html"));
            //assets中存在该页面文件时读取并解析
            if (FileUtil.fileIsExitsAssets(xzActivity, filepath)) {
                this.dataHtml = WebViewJavascriptBridge.convertStreamToString(xzAppContext.getAssets().open(filepath));
                this.parsingPageHtmlData(emitter);
            } else {
                this.getPageHtmlByNetwork(emitter);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.getPageHtmlByNetwork(emitter);
        }
    }

    /**
     * Relative URLs are made absolute with XzConfig.baseUrl, and the absolute form stays in
     * pageUrl, which later steps use for {{url}} and cookie paths.
     */
    private void getPageHtmlByNetwork(ObservableEmitter<PageWebFilterType> emitter) {
        if (!pageUrl.startsWith("http")) {
            pageUrl = XzConfig.baseUrl + pageUrl;
        }
        queryHtmlDataByPageUrl(emitter);
    }

    /**
     * Fetches the page HTML synchronously on the calling io thread, strips any appset header and
     * then parses the remainder; non-2xx responses and exceptions go to the emitter as errors.
     */
    @Override
    public void queryHtmlDataByPageUrl(ObservableEmitter<PageWebFilterType> emitter) {
        try {
            HashMap<String, String> params = new HashMap<>();
            // A new access token is requested when zsTokenIsExpire() returns false; the current
            // token is then sent in the AUTHORIZATION header together with the device "from"
            // value.
            if (!XzAccessToken.getInstance().zsTokenIsExpire())
                XzAccessToken.getInstance().zsRequestAccessToken();
            Map<String, String> baseHeader = new HashMap<>();
            baseHeader.put("AUTHORIZATION", XzAccessToken.getInstance().zsReturnAccessToken());
            baseHeader.put("from", Constant.deviceFrom);
            // execute() blocks until the response arrives, which is why this is only called from
            // inside the Rx chains subscribed on the io scheduler.
            Response<ResponseBody> response = XzRetrofitClient.zsGetRequestClient().getHtmlData(pageUrl, baseHeader, params).execute();
            if (response.isSuccessful()) {
                String mResult = response.body().string();
                KtKt.log("HtmlData: queryHtmlDataByPageUrl");
                if (mResult == null) {
                    emitter.onError(null);
                } else {
                    //解析是否包含appset配置文件,如果包含,则截取
                    if (mResult.contains("<!--<appset>")) {
                        // Both markers, "<!--<appset>" and "</appset>-->", are 12 characters long,
                        // so the offsets of 12 skip exactly one marker.
                        String appSetData = mResult.substring(mResult.indexOf("<!--<appset>") + 12, mResult.indexOf("</appset>-->"));
                        // Only the HTML after the closing marker is kept, trimmed of surrounding
                        // whitespace; the appset block itself is not passed on.
                        String htmlData = mResult.substring(mResult.indexOf("</appset>-->") + 12).trim();
                        reloading = false;
                        this.dataHtml = htmlData;
                        this.parsingPageHtmlData(emitter);
                    } else {
                        reloading = false;
                        this.dataHtml = mResult;
                        this.parsingPageHtmlData(emitter);
                    }
                }
            } else {
                emitter.onError(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            emitter.onError(e);
        }
    }

    /**
     * Wraps the page HTML into the template and the outer shell and stores the result with the
     * asset base URL; on success it emits PAGE_WEB_LOAD_HTML and completes.
     */
    @Override
    public void parsingPageHtmlData(ObservableEmitter<PageWebFilterType> emitter) {
        if (TextUtils.isEmpty(dataHtml)){
            emitter.onError(null);
        }
        // The shell is "manifest/" + loadStyle + ".html", which is "manifest/app.html" by default,
        // and it must contain a {{body}} placeholder.
        try {
            //获取模板文件内容
            String shell = WebViewJavascriptBridge.convertStreamToString(xzAppContext.getResources().getAssets().open("manifest/" + loadStyle + ".html"));
            // getJsonString must run first because it fills componentsJson, cssStr and jsStr from
            // the page's ".json" config.
            getJsonString();
            // Component HTML is inserted as a JSON object string, keyed by component name.
            templateHtml = templateHtml.replace("{{components}}", componentsJson.toString());
            // append mutates cssStr, so the style links come before the script tags in one block.
            templateHtml = templateHtml.replace("{{jscript}}", cssStr.append(jsStr).toString());
            // Every "pages" in pageUrl becomes "p" before being prefixed with
            // XzConfig.commentHttp.
            templateHtml = templateHtml.replace("{{url}}", XzConfig.commentHttp + pageUrl.replace("pages","p") );
            JSONObject htmlObject = new JSONObject();
            // Wrapping the page HTML in a JSONObject escapes its quotes and newlines, so it can
            // sit inside script text as {"html": "..."}.
            htmlObject.put("html", dataHtml);
            templateHtml = templateHtml.replace("{{template}}", htmlObject.toString());
            // Only the exact three-part placeholder is replaced; systemId or moduleId still null
            // would insert the text "null".
            templateHtml = templateHtml.replace("{{systemId}}/{{moduleId}}/{{moduleId}}", systemId + "/" + moduleId + "/" + moduleId);
            htmlResult = shell.replace("{{body}}", templateHtml);
            // Relative links such as "static/comp/btn.css" resolve against this asset base URL.
            pageHtmlData = new HtmlDataBean("file:///android_asset/manifest/", htmlResult);
            emitter.onNext(PageWebFilterType.PAGE_WEB_LOAD_HTML);
            emitter.onComplete();
        } catch (Exception eio) {
            eio.printStackTrace();
        }
    }

    /**
     * Collects the component tree of the page config and walks it in reverse. For each component
     * it stores the HTML, when present, under the key with the same index, and appends a
     * stylesheet link or a script tag when a matching ".css" or ".js" asset exists.
     */
    private void getJsonString() {
        List<String> mlist = new ArrayList<>();
        // filepath "manifest/a/b.html" gives the config "manifest/a/b.json"; replace acts on every
        // ".html" in the path.
        readPageConfig(filepath.replace(".html", ".json"), mlist);
        cssStr = new StringBuffer("");
        jsStr = new StringBuffer("");
        componentsJson = new JSONObject();
        if (mlist.size() > 0) {
            try {
                // Walking backwards puts the components found last in the depth-first read first
                // in the CSS and JS blocks.
                for (int i = mlist.size() - 1; i >= 0; i--) {
                    String mUrl = mlist.get(i);
                    //拼接html
                    if (FileUtil.fileIsExitsAssets(xzActivity, mUrl + ".html")) {
                        try {
                            // componentKey.get(i) pairs with mlist.get(i) because readPageConfig
                            // appends to both lists together, one key and one path per component.
                            componentsJson.put(componentKey.get(i), WebViewJavascriptBridge.convertStreamToString(xzAppContext.getAssets().open(mUrl + ".html")));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    //拼接css
                    if (FileUtil.fileIsExitsAssets(xzActivity, mUrl + ".css")) {
                        // Stripping "manifest/" turns "manifest/static/comp/btn" into the link
                        // "static/comp/btn.css", relative to the asset base URL.
                        cssStr.append("\n<link href=\"" + mUrl.replace("manifest/", "") + ".css\" rel=\"stylesheet\" />");
                    }
                    //拼接js
                    if (FileUtil.fileIsExitsAssets(xzActivity, mUrl + ".js")) {
                        jsStr.append("\n<script src=\"" + mUrl.replace("manifest/", "") + ".js\"></script>");
                    }
                }
            } catch (IOException eio) {
                eio.printStackTrace();
            }
        }
    }

    /**
     * Component names in discovery order; this list is a field and is appended to on every
     * readPageConfig call.
     */
    List<String> componentKey = new LinkedList<>();
    private boolean isFirstJson = true;

    /**
     * Reads one config file and applies its title, right-item, refresh and component settings,
     * then recurses into each component's own config depth-first. A missing file or malformed JSON
     * ends that branch silently.
     */
    private void readPageConfig(String path, List<String> list) {
        String json;
        try {
            String configPath = "";
            // Page configs are passed with ".json" already on; component paths are passed without
            // an extension and get ".json" appended.
            if (path.endsWith(".json")) {
                configPath = path;
            } else {
                configPath = path + ".json";
            }
            json = WebViewJavascriptBridge.convertStreamToString(xzAppContext.getAssets().open(configPath));
            JSONObject jsonObject = new JSONObject(json);
            // Each config read overwrites title and the right-item fields, so a component config
            // that sets them replaces the page's values.
            if (jsonObject.has("navigationBarTitleText")) {
                title = jsonObject.getString("navigationBarTitleText");
            }
            // The four right-item fields are read separately, so one missing key only leaves that
            // field unchanged.
            if (jsonObject.has("rightItem")) {
                try {
                    rightIcon = jsonObject.getJSONObject("rightItem").getString("icon");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    rightName = jsonObject.getJSONObject("rightItem").getString("name");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    textColor = jsonObject.getJSONObject("rightItem").getString("textColor");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    bgColor = jsonObject.getJSONObject("rightItem").getString("bgColor");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Only a false value has an effect; true never re-enables refresh.
            if (jsonObject.has("enablePullDownRefresh")) {
                boolean isEnablePullDownRefresh = jsonObject.getBoolean("enablePullDownRefresh");
                if (!isEnablePullDownRefresh) {
                    enablePullDownRefresh = false;
                }
            }
            if (jsonObject.has("usingComponents")) {
                JSONObject usingComponentsJson = new JSONObject(jsonObject.getString("usingComponents"));
                for (Iterator<String> iterator = usingComponentsJson.keys(); iterator.hasNext(); ) {
                    String key = iterator.next();
                    // Appends at the end, as the inline comment says, keeping the key at the same
                    // index as the path added to list just after.
                    componentKey.add(componentKey.size(), key);// 向后添加
                    isFirstJson = false;
                    // Component values are appended directly to assetsStaticPath, so a value
                    // "/comp/btn" gives "manifest/static/comp/btn".
                    list.add(assetsStaticPath + usingComponentsJson.getString(key));
                    // The component's own components are read before the next sibling, giving a
                    // depth-first order; a cycle between configs would recurse without end.
                    readPageConfig(assetsStaticPath + usingComponentsJson.getString(key), list);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public HtmlDataBean backPageHtmlData() {
        return pageHtmlData;
    }

    /**
     * Posts the session values from preferences to the unread-message endpoint. A JSON "data"
     * field holding an Integer is cached in preferences and emitted; the observer always gets
     * onComplete afterwards.
     */
    @Override
    public void queryUnReadMessageNum(Observer<Integer> observer) {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                login_website_uid = SharedPreferencesUtil.getString(xzAppContext, Constant.LOGIN_WEBSITE_UID, "");
                Map<String, String> params = new HashMap<>();
                params.put("data", requestData);
                params.put("login_website_uid", login_website_uid);
                params.put("loginUid", login_website_uid);
                params.put("clientKey", SharedPreferencesUtil.getString(xzAppContext, Constant.CLIENT_KEY, ""));
                // Same token refresh and headers as the HTML fetch.
                if (!XzAccessToken.getInstance().zsTokenIsExpire())
                    XzAccessToken.getInstance().zsRequestAccessToken();
                Map<String, String> baseHeader = new HashMap<>();
                baseHeader.put("AUTHORIZATION", XzAccessToken.getInstance().zsReturnAccessToken());
                baseHeader.put("from", Constant.deviceFrom);
                // A synchronous call on the io thread; a non-2xx result emits no count but still
                // completes.
                Response<ResponseBody> getUnReadResponse = XzRetrofitClient.zsGetRequestClient().generalRequestUrl("http://noticemsg.app.sitehost.example/modulerpc/getUnRead", baseHeader, params).execute();
                if (getUnReadResponse.isSuccessful()) {
                    String response = getUnReadResponse.body().string();
                    try {
                        LogUtils.i(TAG, "response:" + response);
                        JSONObject responseData = new JSONObject(response);
                        // Only a JSON integer is accepted: {"data":5} emits 5, while {"data":"5"}
                        // or a fractional number emits nothing.
                        if (responseData.has("data") && responseData.get("data").getClass().equals(Integer.class)) {
                            int UnReadNumber = responseData.getInt("data");
                            // Cached under "noticemsg_setNumber" so other screens can read the
                            // last known count.
                            SharedPreferencesUtil.putInt(xzAppContext, "noticemsg_setNumber", UnReadNumber);
                            emitter.onNext(UnReadNumber);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs whether or not a count was emitted, so observers must handle a completion
                // with no value.
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Same flow as the unread count, against the cart endpoint and cached under
     * "shopMsg_setNumber"; this chain is disposed when the fragment stops.
     */
    @Override
    public void queryShopCartGoodsNum(Observer<Integer> observer) {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                login_website_uid = SharedPreferencesUtil.getString(xzAppContext, Constant.LOGIN_WEBSITE_UID, "");
                Map<String, String> params = new HashMap<>();
                params.put("data", requestData);
                params.put("login_website_uid", login_website_uid);
                params.put("loginUid", login_website_uid);
                params.put("clientKey", SharedPreferencesUtil.getString(xzAppContext, Constant.CLIENT_KEY, ""));
                if (!XzAccessToken.getInstance().zsTokenIsExpire())
                    XzAccessToken.getInstance().zsRequestAccessToken();
                Map<String, String> baseHeader = new HashMap<>();
                baseHeader.put("AUTHORIZATION", XzAccessToken.getInstance().zsReturnAccessToken());
                baseHeader.put("from", Constant.deviceFrom);
                Response<ResponseBody> getUnReadResponse = XzRetrofitClient.zsGetRequestClient().generalRequestUrl("http://shop.app.sitehost.example/apirpc/getCartNum", baseHeader, params).execute();
                if (getUnReadResponse.isSuccessful()) {
                    try {
                        String response = getUnReadResponse.body().string();
                        LogUtils.i(TAG, "response:" + response);
                        JSONObject responseData = new JSONObject(response);
                        if (responseData.has("data") && responseData.get("data").getClass().equals(Integer.class)) {
                            int UnReadNumber = responseData.getInt("data");
                            SharedPreferencesUtil.putInt(xzAppContext, "shopMsg_setNumber", UnReadNumber);
                            emitter.onNext(UnReadNumber);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(provider.bindUntilEvent(FragmentEvent.STOP))
                .subscribe(observer);
    }

    /**
     * Requests payment parameters from a service chosen by the pay bean, stores them in the field
     * for the chosen pay type and emits the matching PageWebFilterType, which the pay senders
     * below then consume.
     */
    @Override
    public void query_app_pay(Observer<PageWebFilterType> observer, XzPayBean xzPayBean) {
        Observable<PageWebFilterType> observable = Observable.create(new ObservableOnSubscribe<PageWebFilterType>() {
            @Override
            public void subscribe(ObservableEmitter<PageWebFilterType> emitter) throws Exception {
                // The order fields are serialised by Gson into one JSON string sent as the "data"
                // parameter, next to the user id and an empty userToken.
                Map<String, Object> mData = new HashMap<>();
                mData.put("from", "app");
                mData.put("reamount", xzPayBean.getReamount());
                mData.put("resources", xzPayBean.getResources());
                mData.put("paytypes", xzPayBean.getPaytype());
                mData.put("orderNum", xzPayBean.getOrderNum());
                Gson gson = new Gson();
                Map<String, String> getMap = new HashMap<>();
                getMap.put("data", gson.toJson(mData));
                getMap.put("userid", SharedPreferencesUtil.getString(xzAppContext, Constant.LOGIN_WEBSITE_UID, ""));
                getMap.put("userToken", "");

                if (!XzAccessToken.getInstance().zsTokenIsExpire())
                    XzAccessToken.getInstance().zsRequestAccessToken();
                final Map<String, String> baseHeader = new HashMap<>();
                baseHeader.put("AUTHORIZATION", XzAccessToken.getInstance().zsReturnAccessToken());
                baseHeader.put("from", Constant.deviceFrom);
                // Dots in typeUrl become slashes, so "pay.order.create" becomes the path
                // "pay/order/create".
                String urlReplace = xzPayBean.getTypeUrl().replace(".", "/");
                // The host is the bean's type placed directly in front of XzConfig.APP_HOST, with
                // no separator added between them.
                String url = "http://" + xzPayBean.getType() + XzConfig.APP_HOST + "/" + urlReplace;
                KtKt.log("url: " + url);
                KtKt.log("mParams: " + getMap.toString());
                Response<ResponseBody> response = XzRetrofitClient.zsGetRequestClient()
                        .generalRequestUrl(url, baseHeader, getMap).execute();

                if (response.isSuccessful()) {
                    String payInfo = response.body().string();
                    KtKt.log("payInfo: " + payInfo.toString());
                    try {
                        JSONObject data = new JSONObject(payInfo);
                        // Only code 0 stores parameters and emits; any other code, or a paytype
                        // other than the three handled, completes without emitting.
                        if (data.getInt("code") == 0) {
                            // The alipay branch keeps the raw "data" string as the order signature
                            // for toAliPay.
                            if (xzPayBean.getPaytype().equals("alipay")) {
                                apliPaySign = data.getString("data");
                                emitter.onNext(PageWebFilterType.PAGE_WEB_PAY_ALIPAY);
                            } else if (xzPayBean.getPaytype().equals("weixin")) {
                                // The weixin branch copies the six request fields into
                                // map_WX_Param, clearing old values first so no field from a
                                // previous order remains.
                                JSONObject jsonObject = data.getJSONObject("data");
                                //使用微信支付传递的参数
                                map_WX_Param.clear();
                                map_WX_Param.put("partnerid", jsonObject.getString("partnerid"));
                                map_WX_Param.put("prepayid", jsonObject.getString("prepayid"));
                                map_WX_Param.put("noncestr", jsonObject.getString("noncestr"));
                                map_WX_Param.put("package", jsonObject.getString("package"));
                                map_WX_Param.put("sign", jsonObject.getString("sign"));
                                map_WX_Param.put("timestamp", jsonObject.getString("timestamp"));
                                emitter.onNext(PageWebFilterType.PAGE_WEB_PAY_WX_PAY);
                            } else if (xzPayBean.getPaytype().equals("unionpay")) {
                                unionPayString = data.getString("data");
                                emitter.onNext(PageWebFilterType.PAGE_WEB_PAY_UNION_PAY);
                            }
                        }
                        // JSON errors skip this line, so a malformed reply neither emits nor
                        // completes.
                        emitter.onComplete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A non-2xx response only logs and shows a toast; the observer gets no event.
                    LogUtils.e("Exception:    " + response.errorBody().string());
                    ToastUtils.showLong(xzAppContext, "网络异常，请稍后再试");
                }
            }
        });
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(provider.bindUntilEvent(FragmentEvent.STOP))
                .subscribe(observer);
    }

    @Override
    public void doStartUnionPayPlugin() {
    }

    /**
     * Sends the stored WeChat pay fields when WXPayUtil reports support; otherwise it only shows a
     * toast.
     */
    @Override
    public void toWxPay() {
        WXPayUtil wxPayUtil = new WXPayUtil(xzAppContext);
        if (wxPayUtil.getIsSurpport()) {
            wxPayUtil.sendPayReq(map_WX_Param);
        } else {
            ToastUtils.showShort(xzAppContext, "无法完成支付，请检查微信是否安装或升级至5.0以上！");
        }
    }

    /**
     * Starts the Alipay flow with the stored signature; PayUtil delivers the raw result string to
     * the observer built here.
     */
    @Override
    public void toAliPay() {
        // apliPaySign is null until query_app_pay or action_aliPay has set it.
        if (apliPaySign == null) {
            ToastUtils.showShort(xzAppContext, "订单信息尚未获取，请稍候尝试！");
        } else {
            // Only onNext does work; errors and completion from PayUtil are ignored.
            Observer<String> observer = new Observer<String>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(String resultString) {
                    //回传支付结果给js脚本
                    PayResult payResult = new PayResult(resultString);
                    // memo is the text shown in the failure toast, and resultStatus decides
                    // success.
                    String resultInfo = payResult.getMemo();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // The result goes back to the page through XzConfig.myJsCallBack as
                        // {"data":{"payresult":...},"success":...}.
                        String payResultString = "{\"data\": {\"payresult\":\"success\"},"
                                + "\"success\":true, \"errorMassage\":\"\"}";
                        XzConfig.myJsCallBack(payResultString);
                    } else {
                        // Every status other than "9000" reports "fail" to the page, including
                        // "8000", which only skips the toast.
                        String payResultString = "{\"data\":"
                                + "{\"payresult\":\"fail\"},\"success\":false, \"errorMassage\":\"\"}";
                        XzConfig.myJsCallBack(payResultString);
                        // 状态码为“8000”时不提示
                        if (!TextUtils.equals(resultStatus, "8000")) {
                            ToastUtils.showShort(xzAppContext, resultInfo);
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            };
            // PayUtil receives the activity because the payment screen is launched from it.
            PayUtil aliPayUtil = new PayUtil(xzActivity, observer);
            aliPayUtil.pay(apliPaySign);
        }
    }

    /**
     * Turns a page request {name, value, options} into an OkHttp cookie in the shared cookie
     * store, removing it when the value is null or "null"; two names are also saved to
     * preferences.
     */
    @Override
    public void parsingDataToCookie(JSONObject thisObject) {
        try {
            String dataName = thisObject.getString("name");
            String dataValue = thisObject.getString("value");
            // Returns before any cookie is built when the name is null or the text "null".
            if (dataName == null || dataName.equals("null")) {
                //判断dataName 为null 或者 为 字符串null时，直接返回
                return;
            }
            // The raw, unencoded value is what gets persisted for login_website_uid and clientKey.
            if (dataName.equals("login_website_uid")) {
                login_website_uid = dataValue;
                SharedPreferencesUtil.putString(xzAppContext, Constant.LOGIN_WEBSITE_UID, dataValue);
            }
            if (dataName.equals("clientKey")) {
                SharedPreferencesUtil.putString(xzAppContext, Constant.CLIENT_KEY, dataValue);
            }
            // The value is URL-encoded as UTF-8 before it is stored, so "a b" becomes "a+b"; the
            // text "null" is unchanged by encoding, so the removal check below still sees it.
            if (dataValue != null) {
                try {
                    dataValue = URLEncoder.encode(dataValue, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            Cookie.Builder cookieBuilder = new Cookie.Builder();
            cookieBuilder.name(dataName);
            cookieBuilder.value(dataValue);
            String cookieDomain;
            String cookiePath;
            // Relative pages use XzConfig.DOMAIN, and the whole pageUrl, including any query,
            // becomes the path.
            if (!pageUrl.startsWith("http")) {
                cookieDomain = XzConfig.DOMAIN;
                cookiePath = pageUrl;
            } else {
                String pageUrlDomain = pageUrl.substring(pageUrl.indexOf("//") + 2);
                cookieDomain = pageUrlDomain.split("/")[0];
                cookiePath = pageUrlDomain.replace(cookieDomain, "");
            }
            // Each of "path", "domain" and "expires" in options overrides only its own default.
            if (thisObject.has("options")) {
                JSONObject optionsObject = thisObject.getJSONObject("options");
                if (optionsObject.has("path")) {
                    cookieBuilder.path(optionsObject.getString("path"));
                } else {
                    cookieBuilder.path(cookiePath);
                }
                if (optionsObject.has("domain")) {
                    cookieBuilder.domain(optionsObject.getString("domain"));
                } else {
                    cookieBuilder.domain(cookieDomain);
                }
                if (optionsObject.has("expires")) {
                    // "expires" is in days, so 7 gives 7 * 86,400,000 = 604,800,000 ms; getLong
                    // makes the product long.
                    cookieBuilder.expiresAt(System.currentTimeMillis() + optionsObject.getLong("expires") * 24 * 3600 * 1000);
                } else {
                    //默认过期时间90days * 24 * 3600 * 1000
                    cookieBuilder.expiresAt(System.currentTimeMillis() + (long) 90 * 24 * 3600 * 1000);
                }
            } else {
                // The default lifetime of 90 days is 7,776,000,000 ms, beyond the int range, so
                // the (long) cast must come before the multiplication.
                cookieBuilder.path(cookiePath);
                cookieBuilder.domain(cookieDomain);
                //默认过期时间90days * 24 * 3600 * 1000
                cookieBuilder.expiresAt(System.currentTimeMillis() + (long) 90 * 24 * 3600 * 1000);
            }
            Cookie cookieUrl = cookieBuilder.build();
            LogUtils.i("cookieUrl", cookieUrl.toString());
            // The remove and add calls pass a null URI, so the store matches on the cookie itself.
            if (dataValue == null || dataValue.equals("null")) {
                XzRetrofitClient.getCookieStore().remove(null, cookieUrl);
            } else {
                XzRetrofitClient.getCookieStore().add(null, cookieUrl);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards a bridged request to XzConfig.commentHttp + "/ajax/getResult" and answers the
     * JavaScript callback from the io thread. The consumer then gets true or false on the main
     * thread.
     */
    @Override
    public void toParsingRequest(JSONObject thisObject, WebViewJavascriptBridge.WVJBResponseCallback thisCallback, Consumer<Boolean> consumer) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                try {
                    // "data" and "header" are required; if either is missing the JSONException
                    // branch sends the failure reply.
                    JSONObject requestObject = thisObject.getJSONObject("data");
                    Map<String, Object> getDataResult = new HashMap<>();
                    for (Iterator<String> iterator = requestObject.keys(); iterator.hasNext(); ) {
                        String key = iterator.next();
                        // Only string, object and array values of "data" are forwarded; numbers
                        // and booleans are dropped.
                        if (requestObject.get(key).getClass().equals(String.class)) {
                            getDataResult.put(key, requestObject.getString(key));
                        } else if (requestObject.get(key).getClass().equals(JSONObject.class)) {
                            getDataResult.put(key, requestObject.getJSONObject(key));
                        } else if (requestObject.get(key).getClass().equals(JSONArray.class)) {
                            getDataResult.put(key, requestObject.getJSONArray(key));
                        }
                    }
                    // Header values may be strings, integers, objects or arrays; other types are
                    // dropped.
                    JSONObject headerObject = thisObject.getJSONObject("header");
                    Map<String, Object> getheadResult = new HashMap<>();
                    for (Iterator<String> iterator = headerObject.keys(); iterator.hasNext(); ) {
                        String key = iterator.next();
                        if (headerObject.get(key).getClass().equals(String.class)) {
                            getheadResult.put(key, headerObject.getString(key));
                        } else if (headerObject.get(key).getClass().equals(Integer.class)) {
                            getheadResult.put(key, headerObject.getInt(key));
                        } else if (headerObject.get(key).getClass().equals(JSONObject.class)) {
                            getheadResult.put(key, headerObject.getJSONObject(key));
                        } else if (headerObject.get(key).getClass().equals(JSONArray.class)) {
                            getheadResult.put(key, headerObject.getJSONArray(key));
                        }
                    }
                    // Every bridged request carries isAndroid=1 in its headers.
                    getheadResult.put("isAndroid", "1");
                    Response<ResponseBody> response = XzRetrofitClient.zsGetRequestClient().generalRequestUrlRequest(XzConfig.commentHttp + "/ajax/getResult", getheadResult, getDataResult).execute();
                    if (response.isSuccessful()) {
                        String getResult = response.body().string();
                        // The body is inserted as raw JSON text, so the reply is valid JSON only
                        // when the server returns JSON; it is wrapped as
                        // {"data":{"data":<body>},"success":"true",...}.
                        String jsonStr = "{\"data\":{\"data\":" + getResult + "},\"success\":\"true\",\"errorMessage\":\"\"}";
                        KtKt.log("回传给JS的数据：" + jsonStr);
                        thisCallback.callback(jsonStr);
                        emitter.onNext(true);
                    } else {
                        // Non-2xx responses and caught errors send the same fixed failure object
                        // with code 0.
                        thisCallback.callback("{\"code\": 0," + "\"errorMessage\": \"接口请求失败\"}");
                        emitter.onNext(false);
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    thisCallback.callback("{\"code\": 0," + "\"errorMessage\": \"接口请求失败\"}");
                    emitter.onNext(false);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer);
    }

    /**
     * Converts a JSONObject to a map recursively: nested objects become nested maps and every
     * other value goes through getString, so numbers turn into text and arrays into their JSON
     * text. It returns null on a JSONException.
     */
    private Map<String, Object> toParsingParams(JSONObject params) {
        try {
            Map<String, Object> thisParams = new HashMap<>();
            for (Iterator<String> iterator = params.keys(); iterator.hasNext(); ) {
                String key = iterator.next();

                if (params.get(key).getClass().equals(JSONObject.class)) {
                    thisParams.put(key, toParsingParams(params.getJSONObject(key)));
                } else {
                    thisParams.put(key, params.getString(key));
                }
            }
            return thisParams;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Listener for share results; it only logs results and errors.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            LogUtils.i("zhangsan", "onResult: " + platform.toString());
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            LogUtils.i("zhangsan", "onError: " + platform.toString() + "===" + t.toString());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
        }
    };
    /**
     * Share fields are written on the io thread by toParsingShareData and read by its main-thread
     * consumer in the same chain.
     */
    private String type, shareTitle, shareContent, shareUrl, shareImgUrl;
    private SHARE_MEDIA platform;
    /**
     * Stays as last set when a "weixin" share gives no shareType, or one other than 1 or 2.
     */
    private boolean isMini = false;
    private String miniOriginalId;
    private String pagePath = "pages/index/index";

    /**
     * Parses a share request into the share fields, then builds a web or mini-program share on the
     * main thread. A request without "type" emits nothing, so no share is started.
     */
    @Override
    public void toParsingShareData(JSONObject shareData) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // Missing title, content and img default to "", a missing url defaults to
                // XzConfig.commentHttp, and a missing pagePath keeps "pages/index/index" or the
                // last value given.
                if (shareData.has("type")) {
                    type = shareData.getString("type");
                    if (shareData.has("title")) {
                        shareTitle = shareData.getString("title");
                    } else {
                        shareTitle = "";
                    }
                    if (shareData.has("content")) {
                        shareContent = shareData.getString("content");
                    } else {
                        shareContent = "";
                    }
                    if (shareData.has("img")) {
                        shareImgUrl = shareData.getString("img");
                    } else {
                        shareImgUrl = "";
                    }
                    if (shareData.has("url")) {
                        shareUrl = shareData.getString("url");
                    } else {
                        shareUrl = XzConfig.commentHttp;
                    }
                    if (shareData.has("pagePath")) {
                        pagePath = shareData.getString("pagePath");
                    }
                    // An unrecognised type leaves platform as last set, which may be null on the
                    // first call.
                    if (type.equals("qq")) {
                        platform = SHARE_MEDIA.QQ;
                        isMini = false;
                    } else if (type.equals("qqZone")) {
                        platform = SHARE_MEDIA.QZONE;
                        isMini = false;
                    } else if (type.equals("weibo")) {
                        platform = SHARE_MEDIA.SINA;
                        isMini = false;
                    } else if (type.equals("weixin")) {
                        platform = SHARE_MEDIA.WEIXIN;
                        // shareType 1 shares a mini program and 2 a web page.
                        if (shareData.has("shareType")) {
                            int shareType = shareData.getInt("shareType");
                            if (shareType == 1) {
                                //分享微信小程序
                                isMini = true;
                            } else if (shareType == 2) {
                                //分享网页
                                isMini = false;
                            }
                        }
                    } else if (type.equals("moments")) {
                        platform = SHARE_MEDIA.WEIXIN_CIRCLE;
                        isMini = false;
                    }
                    // The consumer only runs after this emission, which happens only for requests
                    // that carry "type".
                    emitter.onNext(true);
                    emitter.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    // Runs on the main thread because ShareAction is started from the activity.
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        UMImage shareImg = new UMImage(xzAppContext, shareImgUrl);
                        UMWeb web = null;
                        // Web shares use a UMWeb link card; mini-program shares use UMMin and
                        // additionally need "wxid" plus the page path.
                        if (!isMini) {
                            web = new UMWeb(shareUrl);
                            web.setTitle(shareTitle);
                            web.setThumb(shareImg);
                            web.setDescription(shareContent);
                            new ShareAction(xzActivity)
                                    .setPlatform(platform)//传入平台
                                    .setCallback(umShareListener)//回调监听器
                                    .withMedia(web)
                                    .share();
                        } else {
                            // getString throws when "wxid" is missing, and the consumer's
                            // exception is not handled here.
                            miniOriginalId = shareData.getString("wxid");
                            UMMin miniProgram = new UMMin(shareUrl);
                            miniProgram.setThumb(shareImg);//小程序消息封面图片
                            miniProgram.setTitle(shareTitle);
                            miniProgram.setDescription(shareContent);
                            miniProgram.setPath(pagePath);
                            miniProgram.setUserName(miniOriginalId);
                            new ShareAction(xzActivity).withMedia(miniProgram)
                                    .setPlatform(platform)
                                    .setCallback(umShareListener)
                                    .share();
                        }
                    }
                });

    }

    /**
     * Chosen by the login calls before the platform request: 1 for WeChat, 2 for QQ and 3 for
     * Weibo; the listener uses it to pick the profile keys.
     */
    private int thirdType;
    private boolean reloading;
    /**
     * Turns the platform profile map into the login result for the page and delivers it through
     * XzConfig.myJsCallBack; errors and cancels are ignored.
     */
    private UMAuthListener umgetPlatformInfoListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {

            // A null map only shows a toast, and the page gets no callback.
            if (data != null) {
                String name = null;
                String openId = null;
                String iconUrl = null;
                String unionId = null;
                LogUtils.i("webViewFragInfo", data.toString());
                // Each platform names the fields differently: WeChat uses "name", "openid",
                // "unionid" and "iconurl"; QQ and Weibo use "screen_name" and "profile_image_url",
                // with the id under "openid" or "id".
                if (thirdType == 1) {
                    //微信
                    name = data.get("name");
                    openId = data.get("openid");
                    unionId = data.get("unionid");
                    iconUrl = data.get("iconurl");
                } else if (thirdType == 2) {
                    //QQ
                    name = data.get("screen_name");
                    openId = data.get("openid");
                    iconUrl = data.get("profile_image_url");
                } else if (thirdType == 3) {
                    //微博
                    name = data.get("screen_name");
                    openId = data.get("id");
                    iconUrl = data.get("profile_image_url");
                }
                // Gson omits null fields by default, so unionid appears only for WeChat, and any
                // field the platform did not send is left out.
                Map<String, Object> thisMap = new HashMap<>();
                Map<String, Object> userInfo = new HashMap<>();
                userInfo.put("nickName", name);
                userInfo.put("avatarUrl", iconUrl);
                thisMap.put("userInfo", userInfo);
                thisMap.put("openId", openId);
                thisMap.put("unionid", unionId);
                Map<String, Object> jsMap = new HashMap<>();
                jsMap.put("data", thisMap);
                jsMap.put("success", true);
                jsMap.put("errorMessage", "");
                Gson gson = new Gson();
                XzConfig.myJsCallBack(gson.toJson(jsMap));
            } else {
                ToastUtils.showShort(xzAppContext, "获取登录信息失败");
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
        }
    };

    /**
     * Maps the requested type to a platform and asks for the user profile; an unknown type leaves
     * thirdType and platform as last set.
     */
    @Override
    public void toParsingSocialLogin(JSONObject loginParams) {
        try {
            String type = loginParams.getString("type");
            if (type.equals("weixin")) {
                thirdType = 1;
                platform = SHARE_MEDIA.WEIXIN;
            } else if (type.equals("qq")) {
                thirdType = 2;
                platform = SHARE_MEDIA.QQ;
            } else if (type.equals("weibo")) {
                thirdType = 3;
                platform = SHARE_MEDIA.SINA;
            }
            // getPlatformInfo is called whether or not the platform reports an existing
            // authorisation.
            boolean isAuth = UMShareAPI.get(xzActivity).isAuthorize(xzActivity, platform);
            if (isAuth) {
                UMShareAPI.get(xzActivity).getPlatformInfo(xzActivity, platform, umgetPlatformInfoListener);
            } else {
                UMShareAPI.get(xzActivity).getPlatformInfo(xzActivity, platform, umgetPlatformInfoListener);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shortcut for a WeChat login with the same listener as toParsingSocialLogin.
     */
    @Override
    public void toWeiXinLogin() {
        thirdType = 1;
        platform = SHARE_MEDIA.WEIXIN;
        UMShareAPI.get(xzActivity).isAuthorize(xzActivity, platform);
        UMShareAPI.get(xzActivity).getPlatformInfo(xzActivity, platform, umgetPlatformInfoListener);
    }

    /**
     * Posts the header and data from the page to XzConfig.commentHttp + "/api/operateChannel" and
     * answers the JavaScript callback from the io thread; isLogin adds the device channel fields.
     */
    @Override
    public void toLogoOut(boolean isLogin,JSONObject thisObject, WebViewJavascriptBridge.WVJBResponseCallback thisCallback, Consumer<Boolean> consumer) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                try {
                    // Only string and integer headers are forwarded, unlike toParsingRequest,
                    // which also accepts objects and arrays.
                    JSONObject headerObj = thisObject.getJSONObject("header");
                    Map<String, Object> getheadResult = new HashMap<>();
                    for (Iterator<String> iterator = headerObj.keys(); iterator.hasNext(); ) {
                        String key = iterator.next();
                        if (headerObj.get(key).getClass().equals(String.class)) {
                            getheadResult.put(key, headerObj.getString(key));
                        } else if (headerObj.get(key).getClass().equals(Integer.class)) {
                            getheadResult.put(key, headerObj.getInt(key));
                        }
                    }
                    Map<String, Object> getMap = new HashMap<>();
                    // Every data value is sent as a string, and isAndroid=1 is added only when
                    // "data" is present.
                    if (thisObject.has("data")){
                        JSONObject dataObj = thisObject.getJSONObject("data");
                        for (Iterator<String> iterator = dataObj.keys(); iterator.hasNext(); ) {
                            String key = iterator.next();
                            getMap.put(key, dataObj.getString(key));
                        }
                        KtKt.log(" loginInfos: " + getMap.toString());
                        getheadResult.put("isAndroid", "1");
                    }
                    // On login the request also carries from=3, the device token as channel and
                    // type=1; these overwrite page values with the same keys.
                    if (isLogin){
                        getMap.put("from", 3);
                        getMap.put("channel", Constant.DEVICE_TOKEN);
                        getMap.put("type", 1);
                    }
                    Response<ResponseBody> response = XzRetrofitClient.zsGetRequestClient().generalRequestUrlRequest(XzConfig.commentHttp + "/api/operateChannel", getheadResult, getMap).execute();
                    if (response.isSuccessful()) {
                        String getResult = response.body().string();
                        // Same success wrapping as toParsingRequest: the raw body becomes the
                        // inner "data".
                        String jsonStr = "{\"data\":{\"data\":" + getResult + "},\"success\":\"true\",\"errorMassage\":\"\"}";
                        thisCallback.callback(jsonStr);
                        KtKt.log("jsonStr login: " + jsonStr);
                        emitter.onNext(true);
                    } else {
                        thisCallback.callback("{\"code\": 0," + "\"errorMessage\": \"接口请求失败\"}");
                        emitter.onNext(false);
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    thisCallback.callback("{\"code\": 0," + "\"errorMessage\": \"接口请求失败\"}");
                    emitter.onNext(false);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer);
    }

    /**
     * Sends the page's string and integer headers asynchronously through Retrofit's enqueue and
     * reports to the consumer on the Retrofit callback thread.
     */
    public void getTimUserInfo(JSONObject thisObject, Consumer<String> thisConsumer) {
        try {
            JSONObject headerObj = thisObject.getJSONObject("header");
            Map<String, Object> getheadResult = new HashMap<>();
            for (Iterator<String> iterator = headerObj.keys(); iterator.hasNext(); ) {
                String key = iterator.next();
                if (headerObj.get(key).getClass().equals(String.class)) {
                    getheadResult.put(key, headerObj.getString(key));
                } else if (headerObj.get(key).getClass().equals(Integer.class)) {
                    getheadResult.put(key, headerObj.getInt(key));
                }
            }
            if (thisObject.has("data")) {
                getheadResult.put("isAndroid", "1");
            }
            // isAndroid=1 is added only when the request carries a "data" object.
            Call<ResponseBody> thisCall = XzRetrofitClient.zsGetRequestClient().getTimUserInfo(getheadResult);
            try {
                thisCall.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            if (response.isSuccessful()) {
                                // A successful response passes a fixed string, not the response
                                // body; a non-2xx response calls the consumer with nothing.
                                thisConsumer.accept("李四");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        try {
                            // Network failures pass the throwable's text to the consumer.
                            thisConsumer.accept(t.toString());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads "manifest/" + url from assets and returns "" when the file cannot be opened.
     */
    @Override
    public String getJsonData(String url) {
        try {
            return WebViewJavascriptBridge.convertStreamToString(xzAppContext.getAssets().open("manifest/" + url));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 微信支付
     */
    @Override
    public void action_weixinPay(JSONObject data) {
        //使用微信支付传递的参数
        map_WX_Param.clear();
        // The map was cleared before these puts, so a missing key leaves it partly filled and
        // skips toWxPay.
        try {
            map_WX_Param.put("partnerid", data.getString("partnerid"));
            map_WX_Param.put("prepayid", data.getString("prepayid"));
            map_WX_Param.put("noncestr", data.getString("noncestr"));
            map_WX_Param.put("package", data.getString("package"));
            map_WX_Param.put("sign", data.getString("sign"));
            map_WX_Param.put("timestamp", data.getString("timestamp"));
            toWxPay();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores the signature the page supplied and starts the Alipay flow with it.
     */
    @Override
    public void action_aliPay(String data) {
        apliPaySign = data;
        toAliPay();
    }

    /**
     * Entry point for page uploads; all checks and naming happen in uploadFile.
     */
    @Override
    public void action_uploadFile(String uploadToken, String uploadFilePath, String type) {
        uploadFile(uploadToken, uploadFilePath, type);
    }


    /**
     * Checks the file, compresses images with Luban when type is empty, gives the upload a unique
     * name and hands off to uploadQiNiu; an empty path or an oversized file only shows a toast.
     */
    private void uploadFile(String uploadToken, String uploadFilePath, String type) {
        if (TextUtils.isEmpty(uploadFilePath)) {
            ToastUtils.showShort(xzAppContext, "空地址，上传失败");
            return;
        }
        File uploadFile = new File(uploadFilePath);
        // The limit is 30 * 1024 * 1024 = 31,457,280 bytes; File.length() is 0 for a missing file,
        // so this check passes.
        if (uploadFile.length() > 30 * 1024 * 1024) {
            ToastUtils.showShort(xzAppContext, "文件过大，请选择较小文件");
            return;
        }
        // Only an empty type is compressed; any non-empty type, including "video", is uploaded as
        // it is.
        if (TextUtils.isEmpty(type) && (!"video".equals(type))) {
            Luban.compress(xzAppContext, new File(uploadFilePath))
                    .setMaxSize(1024 * 6)
                    .putGear(4)
                    .asObservable()
                    .subscribe(resultCompress -> {
                        // The default is a temp path on external storage, replaced by Luban's
                        // output path when the original file exists.
                        this.uploadFilePath = Environment.getExternalStorageDirectory() + "/tempimg.jpg";
                        if (uploadFile.exists()) {
                            this.uploadFilePath = resultCompress.getAbsolutePath();
                        }
                        // nextInt(11111) + 99999 gives a number from 99,999 to 111,109 that
                        // follows the millisecond timestamp in the name.
                        int number = new Random().nextInt(11111) + 99999;
                        // The name keeps the last dot-separated part, so "IMG_1.png" gives
                        // "<millis><number>.png" and "a.tar.gz" keeps "gz"; a name without a dot
                        // gets ".jpg".
                        String[] nameSuffix = uploadFile.getName().split("\\.");
                        if (nameSuffix.length > 1) {
                            uploadFileName = String.valueOf(System.currentTimeMillis()) + number + "." + nameSuffix[nameSuffix.length - 1];
                        } else {
                            uploadFileName = String.valueOf(System.currentTimeMillis()) + number + ".jpg";
                        }
                        uploadQiNiu(uploadToken);
                    }, Throwable::printStackTrace);
        } else {
            // Files that are not compressed upload from their original path; a name without an
            // extension gets ".mp4".
            this.uploadFilePath = uploadFilePath;
            int number = new Random().nextInt(11111) + 99999;
            String[] nameSuffix = uploadFile.getName().split("\\.");
            if (nameSuffix.length > 1) {
                uploadFileName = String.valueOf(System.currentTimeMillis()) + number + "." + nameSuffix[nameSuffix.length - 1];
            } else {
                uploadFileName = String.valueOf(System.currentTimeMillis()) + number + ".mp4";
            }
            uploadQiNiu(uploadToken);
        }
    }

    /**
     * Uploads uploadFilePath under uploadFileName with the given token, reporting progress 0, the
     * intermediate percentages and then 100 with the stored key to JavaScript as uploadFile
     * actions.
     */
    private void uploadQiNiu(String uploadToken) {
        try {
            // The 0 message is sent before the upload starts, so the page sees the start even when
            // the upload fails.
            xzPresenter.appCallJs("{\"action\":\"uploadFile\",\"data\": {\"progress\":\"0\",\"key\": \"\"}}");
            // The progress handler and a cancellation signal that always returns false are passed,
            // so uploads run to the end.
            UploadOptions uploadOptions = new UploadOptions(null, null, true, new UpProgressHandler() {
                @Override
                public void progress(String key, double percent) {
                    KtKt.log("uploadFile complete key = " + percent);
                    // percent runs from 0 to 1, so 0.37 is sent as "37"; the cast drops the
                    // fraction.
                    int progressNum = (int) (percent * 100);
                    xzPresenter.appCallJs("{\"action\":\"uploadFile\",\"data\": {\"progress\":\"" + progressNum + "\",\"key\":\"\"}}");

                }
            }, new UpCancellationSignal() {
                @Override
                public boolean isCancelled() {
                    return false;
                }
            });
            // Uploads are split into 512 KiB chunks above a 1 MiB threshold, with a 10 s connect
            // timeout and a 60 s response timeout.
            if (uploadManager == null) {
                Configuration config = new Configuration.Builder()
                        .chunkSize(512 * 1024)
                        .putThreshhold(1024 * 1024)
                        .connectTimeout(10)
                        .responseTimeout(60)
                        .build();
                uploadManager = new UploadManager(config);
            }
            // put reads the upload fields at call time, so they must be set before this runs, as
            // uploadFile does.
            uploadManager.put(uploadFilePath, uploadFileName, uploadToken, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject res) {
                    KtKt.log("uploadFile complete key = " + key + " res: " + res);
                    KtKt.log("uploadFile ResponseInfo = " + info.error);
                    // A failed upload only shows a toast; the page gets no final message.
                    if (!info.isOK()) {
                        ToastUtils.showShort(CommonUtils.getContext(), "上传失败");
                        return;
                    }
                    try {
                        // When the callback key is empty, the key from the response JSON is used
                        // in the final message.
                        if (TextUtils.isEmpty(key)){
                            key = res.getString("key");
                        }
                        xzPresenter.appCallJs("{\"action\":\"uploadFile\",\"data\": {\"progress\":\"100\",\"key\": \"" + key + "\"}}");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.showShort(CommonUtils.getContext(), "上传失败");
                    }
                }
            }, uploadOptions);
        } catch (Exception e) {
            ToastUtils.showShort(CommonUtils.getContext(), "上传失败");
        }
    }
}
