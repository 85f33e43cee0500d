/*
 * Drives one web page fragment: it reads the page's toolbar settings from PageWebModel, applies
 * them to the view, and either loads the page or hands it to an external browser. It also serves a
 * JavaScript bridge. The page sends JSON messages through the "xzBridge" handler, and each
 * message's "action" field picks a native feature such as paying, picking media, scanning,
 * navigating, saving images or logging in. Replies go back through the callback passed with the
 * message or through XzConfig.myJsCallBack, often only after onActivityResult receives the result
 * of an activity this class started. subscribe must run before page messages can be handled,
 * because it creates the bridge and registers the handler; appCallJs creates them itself if they
 * are still missing. Some state lives beyond this object: the latest bridge callbacks, the
 * dialog-bridge markers and PUSHVIDEODATA sit in static fields, login data goes to
 * SharedPreferences, and refresh events go out on EventBus.
 */
package com.belrimex.www.fragpageweb;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.blankj.utilcode.util.AppUtils;
import com.google.gson.Gson;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.smtt.sdk.WebView;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.belrimex.www.PermissionGrantListener;
import com.belrimex.www.R;
import com.belrimex.www.actmain.MainActivity;
import com.belrimex.www.actpreviewimage.PreviewActivity;
import com.belrimex.www.alertdialog.ActionSheetDialog;
import com.belrimex.www.alertdialog.ModalDialog;
import com.belrimex.www.api.XzRetrofitClient;
import com.belrimex.www.data.Constant;
import com.belrimex.www.data.XzConfig;
import com.belrimex.www.data.modelBean.SignInModel;
import com.belrimex.www.data.modelBean.XzPayBean;
import com.belrimex.www.myapp.BaseApplication;
import com.belrimex.www.scanner.CaptureActivity;
import com.belrimex.www.tim.tecent.chat.ChatActivity;
import com.belrimex.www.utils.CommonUtils;
import com.belrimex.www.utils.FileUtil;
import com.belrimex.www.utils.LogUtils;
import com.belrimex.www.utils.MyDataCleanManager;
import com.belrimex.www.utils.PermissionUtils;
import com.belrimex.www.utils.SharedPreferencesUtil;
import com.belrimex.www.utils.ToastUtils;
import com.belrimex.www.utils.wxpay.WxConstants;
import com.belrimex.www.v5.VideoDetailActivity;
import com.belrimex.www.zww.CycleApi;
import com.belrimex.www.zww.CycleBBase;
import com.belrimex.www.zww.H5LoginData;
import com.belrimex.www.zww.ImData;
import com.belrimex.www.zww.KtKt;
import com.belrimex.www.zww.VAty;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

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
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.belrimex.www.fragpageweb.PageWebFilterType.*;

/**
 * Presenter half of PageWebContract. One instance serves one PageWebFragment, and the constructor
 * requires the view it receives to be that fragment.
 */
public class PageWebPresenter implements PageWebContract.Presenter {

    private final String TAG = "PageWebPresenterLog";
    /**
     * Request code given to Matisse in action_upload and matched in onActivityResult; 0X17 is 23.
     */
    private final int REQUEST_CODE_CHOOSE = 0X17;
    private PageWebContract.View xzPageWebView;
    private Context xzAppContext;
    private AppCompatActivity xzActivity;
    private PageWebModel xzModel;
    /**
     * FileProvider authority given to Matisse's CaptureStrategy. onActivityResult recognises
     * camera shots by content URIs under this authority's my_images path.
     */
    private String fileProviderPath = Constant.commonPackageName + ".fileprovider";
    /**
     * Same object as xzPageWebView, cast to the fragment so that Matisse and
     * startActivityForResult deliver their results to that fragment.
     */
    private PageWebFragment pageFragment;
    /**
     * Badge flags set while the toolbar is applied. isMsgShow and isShopCarShow gate the two badge
     * observers and toRefreshToolbarMsgNum. isMsgShowRight records whether the message button sits
     * on the right.
     */
    private boolean isMsgShow, isMsgShowRight, isShopCarShow;
    /**
     * Both values are handed to the model. pageUrl is also opened externally when the model picks
     * the browser, and it is copied into BRIDGE_FROM after navigateTo.
     */
    private String pageUrl;
    private String requestData;
    /**
     * Created by action_upload with the requested count and mimeType. The uploadFile action later
     * reads its mimeType, and sends an empty one if no picker has been opened yet.
     */
    private Bundle imageBundle;
    /**
     * Null until initToolbarData or appCallJs creates it. registerHandle and loadBridgeJs both
     * dereference it.
     */
    public WebViewJavascriptBridge bridge;
    /**
     * Holds the raw text of the last dialogBridge message. The same text and flag are also copied
     * into Constant's static fields.
     */
    public String dialogBridgeStr = "";
    public Boolean IS_DIALOG_BRIDGE = false;//标志是dialog的Bridge
    public String BRIDGE_FROM = "";
    /**
     * Cleared by the pageReady action. Nothing in this class sets it to true.
     */
    public boolean isPageLoadJs = false;
    /**
     * Result and limit of the last Matisse pick. onActivityResult chooses between the single-file
     * reply and the array reply by maxSelectable, so the value set in action_upload must still
     * hold when the picker returns.
     */
    private List<Uri> mSelected;
    private int maxSelectable = 1;
    /**
     * Makes subscribe run toolbar setup and bridge registration only once per presenter.
     */
    private boolean xzOnResume = false;
    /**
     * Set by action_showModal from the confirm label and read when OK is pressed, to decide
     * whether the modal content is copied to the clipboard.
     */
    private boolean isCopy = false;
    private ModalDialog modalDialog;
    /**
     * Static holder for the data of the last publishVideo message; each such message replaces it.
     */
    public static JSONObject PUSHVIDEODATA;


    /**
     * Wires view and presenter to each other, then builds the model with the same arguments. If
     * the view is not a PageWebFragment, the casts throw ClassCastException. provider is assigned
     * here, before any Rx chain uses it. The final action_clearCache call subscribes
     * synchronously, so the cache size is computed and logged on the calling thread during
     * construction.
     */
    public PageWebPresenter(final PageWebContract.View pageWebView, String pageUrl, String requestData, AppCompatActivity xzActivity, LifecycleProvider<FragmentEvent> mProvider) {
        this.xzPageWebView = pageWebView;
        this.xzPageWebView.setPresenter(this);
        this.provider = mProvider;
        this.pageUrl = pageUrl;
        this.requestData = requestData;
        pageFragment = (PageWebFragment) pageWebView;
        xzAppContext = CommonUtils.getContext();
        this.xzActivity = xzActivity;
        this.xzModel = new PageWebModel((PageWebFragment) pageWebView, this, pageUrl, requestData, xzActivity, mProvider);
        action_clearCache();
    }

    @Override
    public void unSubscribe() {

    }

    /**
     * Only the first call sets up the toolbar and runs initToolbarData; later calls return at
     * once, so the xzBridge handler is registered only once.
     */
    @Override
    public void subscribe() {
        if (!xzOnResume) {
            xzPageWebView.setToolBar();
            initToolbarData();
            xzOnResume = true;
        }
    }

    /**
     * Routes activity results by request code and sends each outcome to the page as JSON through
     * XzConfig.myJsCallBack. Branches are tried in order and the first match wins. A scan that
     * returns a result code other than SCAN_QR_RESULT sends nothing back.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        KtKt.log("PageWebPresenter onActivityResult -> requestCode:" + requestCode + ",resultCode:" + resultCode + ",data:" + data);
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == AppCompatActivity.RESULT_OK) {
            // Matisse.obtainResult reads the chosen content URIs from the result intent. An empty
            // or null list sends no reply at all.
            mSelected = Matisse.obtainResult(data);
            if (mSelected != null && mSelected.size() > 0) {
                // A single pick still replies with a one-element data array. Which shape is sent
                // depends on maxSelectable as the last action_upload left it.
                if (maxSelectable == 1) {
                    Uri uri = mSelected.get(0);
                    if (uri == null) {
                        ToastUtils.showShort(xzAppContext, "请重试");
                        return;
                    }
                    String path;
                    if (uri.toString().startsWith("content://" + fileProviderPath + "/my_images/")) {//相机拍摄的图片
                        path = Environment.getExternalStorageDirectory() + uri.getPath().replace("my_images", "Pictures");
                    } else {
                        path = FileUtil.getFileByUri(uri, xzActivity).getAbsolutePath();
                    }
                    JSONObject object = new JSONObject();
                    try {
                        object.put("name", path);
                        // File.length() returns 0 for a path that does not exist, so a bad path
                        // still yields an entry with size 0. type and lastModified are always
                        // empty strings.
                        object.put("size", new File(path).length());
                        object.put("type", "");
                        object.put("lastModified", "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A reply looks like
                    // {"data":[{"name":"/x/a.jpg","size":1024,"type":"","lastModified":""}],"success":"true","errorMessage":""}.
                    // Note that success is the string "true" here, not a boolean.
                    XzConfig.myJsCallBack("{\"data\":[" + object.toString() + "],\"success\":\"true\",\"errorMessage\":\"\"}");
                } else {
                    // Multi pick: each non-null URI is resolved the same way, using contains
                    // instead of startsWith for the camera test, and appended to one JSON array.
                    // Null URIs are skipped, so the array can be shorter than the selection.
                    String[] paths = new String[mSelected.size()];
                    int index = 0;
                    String path = null;
                    JSONArray jsonArray = new JSONArray();
                    for (Uri uri : mSelected) {
                        if (uri != null) {
                            if (uri.toString().contains("content://" + fileProviderPath + "/my_images/")) {//相机拍摄的图片
                                path = Environment.getExternalStorageDirectory() + uri.getPath().replace("my_images", "Pictures");
                            } else {
                                path = FileUtil.getFileByUri(uri, xzActivity).getAbsolutePath();
                            }
                            if (path != null) {
                                paths[index] = path;
                                index++;
                                JSONObject object = new JSONObject();
                                try {
                                    object.put("name", path);
                                    object.put("size", new File(path).length());
                                    object.put("type", "");
                                    object.put("lastModified", "");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                jsonArray.put(object);
                            }
                        }
                    }
                    XzConfig.myJsCallBack("{\"data\":" + jsonArray.toString() + ",\"success\":\"true\",\"errorMessage\":\"\"}");
                }
                xzActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            }
        } else if (requestCode == Constant.SELECT_CITY_REQUEST) {
            // Builds the selectLocation reply. A missing lng or lat defaults to 0, and the p, q
            // and r extras go into a three-string array. Gson serialises the CycleBBase wrapper
            // into the JSON sent to the page. Any exception, such as a null data intent, is
            // printed and no reply is sent.
            if (resultCode == Constant.SELECT_CITY_RESULT) {
                try {
                    CycleApi cycleApi = new CycleApi(data.getDoubleExtra("lng", 0),
                            data.getDoubleExtra("lat", 0), data.getStringExtra("city"),
                            data.getStringExtra("address")
                            , new String[]{data.getStringExtra("p"), data.getStringExtra("q"), data.getStringExtra("r")});
                    CycleBBase cycleBBase = new CycleBBase("selectLocation", true, "", cycleApi);
                    String appCallJs = new Gson().toJson(cycleBBase);
                    XzConfig.myJsCallBack(appCallJs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Separate from the reply above: a cityPoi extra also sets the toolbar's left
                // text.
                if (data != null && data.hasExtra("cityPoi")) {
                    String cityPoi = data.getStringExtra("cityPoi");
                    xzPageWebView.setLeftText(cityPoi);
                }
            }
        } else if (requestCode == Constant.SCAN_QR_REQUEST) {//扫码
            if (resultCode == Constant.SCAN_QR_RESULT) {
                // Scanned text that parses as JSON with qrType 2 is sent to the page unchanged
                // inside data. Other JSON, a qrType that is not an integer, or text that is not
                // JSON at all (the parser throws) is treated as an address and opened through
                // action_navigateHref.
                String scanText = data.getStringExtra(CaptureActivity.Action_Str);
                try {
                    JSONObject qrObj = new JSONObject(scanText);
                    if (qrObj.has("qrType") && qrObj.getInt("qrType") == 2) {
                        XzConfig.myJsCallBack("{\"data\": " + scanText + ",\"success\":true, \"errorMassage\":\"\"}");
                    } else {
                        action_navigateHref(scanText);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    KtKt.log("跳转地址：" + scanText);
                    action_navigateHref(scanText);
                }
            }
        } else if (resultCode == Constant.requestAddressCode) {
            XzConfig.myJsCallBack(data.getStringExtra("AppCallJs"));
        } else if (requestCode == Constant.REQUEST_SCAN_BarCode && resultCode == Constant.SCAN_QR_RESULT) {
            //扫描条形码
            String barCode = data.getStringExtra(CaptureActivity.Action_Str);
            // Replies with the scanned code as data.barCode. The branch needs both the barcode
            // request code and SCAN_QR_RESULT.
            XzConfig.myJsCallBack("{\"data\": {\"barCode\":\"" + barCode + "\"},\"success\":true, \"errorMassage\":\"\"}");
        }
    }

    /**
     * Creates the bridge with UserServerHandler, registers the xzBridge handler, then parses the
     * page URL so content gets loaded. The order matters because registerHandle dereferences
     * bridge. Any exception is printed and skips the remaining steps.
     */
    @Override
    public void initToolbarData() {
        try {
            bridge = xzPageWebView.initBridge(new UserServerHandler());
            registerHandle();
            onParsingPageUrl();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the left toolbar button from the model's config. A null config gets the default back
     * button, and so does one whose buttonPicture and text are both empty or absent. Otherwise a
     * picture wins over text, and type selects the click behaviour; url is used only when type
     * matches none of the listed values. A JSONException, for example a share type without
     * sharePic, is printed and leaves the button partly set up.
     */
    @Override
    public void setToolBarLeft() {
        //设置左边按钮监听事件
        JSONObject leftObj = xzModel.backToolBarLeft();
        if (leftObj == null) {
            xzPageWebView.defaultBackButton(xzModel.backToolBarTitleColor());
            xzPageWebView.initToolBarLeft(true);
        } else {
            try {
                // The test reduces to "at least one of buttonPicture and text is non-empty". For
                // example, {"text":"","buttonPicture":""} falls through to the default back
                // button.
                if ((leftObj.has("buttonPicture") || leftObj.has("text")) && !(TextUtils.isEmpty(leftObj.optString("buttonPicture")) && TextUtils.isEmpty(leftObj.optString("text")))) {
                    xzPageWebView.initToolBarLeft(false);
                    if (!TextUtils.isEmpty(leftObj.optString("buttonPicture"))) {
                        xzPageWebView.loadImageOnToolBar(leftObj.getString("buttonPicture"), PAGE_WEB_LEFT_ICON);
                    } else if (!TextUtils.isEmpty(leftObj.optString("text"))) {
                        xzPageWebView.displayTextOnToolBar(leftObj.getString("text"), xzModel.backToolBarTitleColor(), PAGE_WEB_LEFT_TEXT);
                    }
                    if (leftObj.optString("type").equals("msg")) {
                        isMsgShow = true;
                        isMsgShowRight = false;
                        // Message type: marks the badge as shown on the left, points the button at
                        // the message page, and fetches the unread count for the badge.
                        xzPageWebView.onToolBarMessageListener(PAGE_WEB_LEFT, "/p-noticemsg_category.html");
                        xzModel.queryUnReadMessageNum(new MyMsgObserver());
                    } else if (leftObj.optString("type").equals("shopCart")) {
                        isShopCarShow = true;
                        xzModel.queryShopCartGoodsNum(new MyGoodsObserver());
                        xzPageWebView.onToolBarShopCartListener(PAGE_WEB_LEFT, "/p-shop_cart.html");
                    } else if (leftObj.optString("type").equals("share")) {
                        // sharePic and shareText are copied into a headShare action string that is
                        // handed to the view as the click payload.
                        xzPageWebView.onToolBarClickEvent(PAGE_WEB_LEFT_SHARE_JS, "{\"action\":\"headShare\",\"data\":{\"sharePic\":\"" + leftObj.getString("sharePic") + "\",\"shareText\":\"" + leftObj.getString("shareText") + "\"}}");
                    } else if (leftObj.optString("type").equals("return")) {
                        xzPageWebView.onToolBarBackButtonListener(PAGE_WEB_LEFT_BACK, "");
                    } else if (leftObj.optString("type").equals("backToHome")) {
                        // -2 is passed on when the config carries no selectNumber.
                        int selectNumber = -2;
                        if (leftObj.has("selectNumber"))
                            selectNumber = leftObj.getInt("selectNumber");
                        xzPageWebView.onBackMainPageListener(PAGE_WEB_LEFT_BACK_HOME, selectNumber);
                    } else if (leftObj.optString("type").equals("jsApi")) {
                        xzPageWebView.onToolBarClickEvent(PAGE_WEB_LEFT_SHARE_JS, "{\"action\":\"" + leftObj.getString("jsApi") + "\"}");
                    } else if (!TextUtils.isEmpty(leftObj.optString("url"))) {
                        xzPageWebView.onToolBarClickEvent(PAGE_WEB_LEFT, leftObj.getString("url"));
                    }
                } else {
                    xzPageWebView.defaultBackButton(xzModel.backToolBarTitleColor());
                    xzPageWebView.initToolBarLeft(true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the title, right-side content, background and right text colour from the model. It then
     * resets the left side to the default back button.
     */
    @Override
    public void setToolBarMiddle() {
        xzPageWebView.initToolBarMiddleTitle(xzModel.backToolBarTitleContent(), xzModel.backToolBarTitleColor());
        xzPageWebView.defaultRight(xzModel.toolBarRightContent());
        xzPageWebView.defaultBg(xzModel.toolBarRightbgColor());
        xzPageWebView.defaultRightTextColor(xzModel.toolBarRighttextColor());
        xzPageWebView.defaultBackButton(xzModel.backToolBarTitleColor());
        xzPageWebView.initToolBarLeft(true);
    }

    /**
     * Unlike the left side, a null config leaves the right side untouched, and text and picture
     * are both applied when both are set. Type handling mirrors setToolBarLeft with the right-side
     * constants; msg additionally sets isMsgShowRight.
     */
    @Override
    public void setToolBarRight() {

        JSONObject rightObj = xzModel.backToolBarRight();
        if (rightObj != null) {
            try {
                if (!TextUtils.isEmpty(rightObj.optString("text"))) {
                    xzPageWebView.displayTextOnToolBar(rightObj.getString("text"), xzModel.backToolBarTitleColor(), PAGE_WEB_RIGHT_TEXT);
                }
                if (!TextUtils.isEmpty(rightObj.optString("buttonPicture"))) {
                    xzPageWebView.loadImageOnToolBar(rightObj.getString("buttonPicture"), PAGE_WEB_RIGHT_ICON);
                }
                if (rightObj.optString("type").equals("msg")) {
                    isMsgShow = true;
                    isMsgShowRight = true;
                    xzPageWebView.onToolBarMessageListener(PAGE_WEB_RIGHT, "/p-noticemsg_category.html");
                    xzModel.queryUnReadMessageNum(new MyMsgObserver());
                } else if (rightObj.optString("type").equals("shopCart")) {
                    isShopCarShow = true;
                    xzModel.queryShopCartGoodsNum(new MyGoodsObserver());
                    xzPageWebView.onToolBarShopCartListener(PAGE_WEB_RIGHT, "/p-shop_cart.html");
                } else if (rightObj.optString("type").equals("share")) {
                    xzPageWebView.onToolBarClickEvent(PAGE_WEB_RIGHT_SHARE_JS, "{\"action\":\"headShare\",\"data\":{\"sharePic\":\"" + rightObj.getString("sharePic") + "\",\"shareText\":\"" + rightObj.getString("shareText") + "\"}}");
                } else if (rightObj.optString("type").equals("return")) {
                    xzPageWebView.onToolBarBackButtonListener(PAGE_WEB_RIGHT_BACK, "");
                } else if (rightObj.optString("type").equals("backToHome")) {
                    int selectNumber = -2;
                    if (rightObj.has("selectNumber"))
                        selectNumber = rightObj.getInt("selectNumber");
                    xzPageWebView.onBackMainPageListener(PAGE_WEB_RIGHT_BACK_HOME, selectNumber);
                } else if (rightObj.optString("type").equals("jsApi")) {
                    xzPageWebView.onToolBarClickEvent(PAGE_WEB_RIGHT_SHARE_JS, "{\"action\":\"" + rightObj.getString("jsApi") + "\"}");
                } else if (!TextUtils.isEmpty(rightObj.optString("url"))) {
                    xzPageWebView.onToolBarClickEvent(PAGE_WEB_RIGHT, rightObj.getString("url"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void registerHandle() {
        // Registers the single xzBridge handler that every page message passes through. Each
        // message is a JSON object whose action string picks a branch, with parameters usually
        // under data; an unknown action is ignored. Malformed JSON or a missing key ends handling
        // with a printed JSONException, and an IOException from reading assets is caught the same
        // way, so the page gets no error reply.
        bridge.registerHandler("xzBridge", new WebViewJavascriptBridge.WVJBHandler() {

            @Override
            public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback responseCallback) {
                // Keeps the newest non-null callback in the static XzConfig.localJsCallback. A
                // message sent without a callback leaves the previous one in place.
                if (responseCallback != null) {
                    XzConfig.localJsCallback = responseCallback;
                }
                KtKt.log("前端调用原生 -> " + data);
                try {
                    JSONObject dataObj = new JSONObject(data);
                    String action = dataObj.getString("action");
                    if (action.equals("pay")) {
                        JSONObject dataJson = dataObj.getJSONObject("data");
                        action_pay(dataJson);
                    } else if (action.equals("request")) {
                        JSONObject dataJson = dataObj.getJSONObject("data");
                        action_rpc(dataJson, responseCallback);
                    } else if (action.equals("switchTab")) {
                        int selectNumber;
                        String data_switchTab = dataObj.getString("data");
                        // switchTab's data is a string that KtKt.getSelecNumber converts into the
                        // index handed to the view.
                        selectNumber = KtKt.getSelecNumber(data_switchTab);
                        xzPageWebView.xzAction_backMain(selectNumber);
                    } else if (action.equals("navigateTo")) {
                        action_navigateTo(dataObj);
                        // Set after action_navigateTo returns, including when the address went to
                        // a browser or was ignored.
                        BRIDGE_FROM = pageUrl;
                        Log.i("lihua", "BRIDGE_FROM:" + BRIDGE_FROM);
                    } else if (action.equals("openHref")) {
                        action_gotoBrowser(dataObj);
                    } else if (action.equals("showActionSheet")) {
                        action_showActionSheet(dataObj.getJSONObject("data"));
                    } else if (action.equals("showModal")) {
                        action_showModal(dataObj);
                    } else if (action.equals("setNavigationBarTitle")) {
                        action_setNavigationBarTitle(dataObj);
                    } else if (action.equals("userLogin")) {
                        // userLogin and userLogout share action_userLogoOut, told apart by the
                        // boolean. The page's callback is passed along for the model.
                        action_userLogoOut(true, dataObj.getJSONObject("data"), responseCallback);
                    } else if (action.equals("userLogout")) {
                        JSONObject resObj = dataObj.getJSONObject("data");
                        action_userLogoOut(false, resObj, responseCallback);
                    } else if (action.equals("get")) {//获取本地缓存数据
                        // get looks up a cached value by key through the model and answers on this
                        // message's own callback, as
                        // {"data":value,"success":true,"errorMessage":""}. This branch needs a
                        // non-null responseCallback.
                        String data_cookies = xzModel.getJsonData(dataObj.getString("data"));
                        Map<String, Object> map = new HashMap<>();
                        map.put("data", data_cookies);
                        map.put("success", true);
                        map.put("errorMessage", "");
                        String callbackData = new Gson().toJson(map);
                        responseCallback.callback(callbackData);
                    } else if (action.equals("weixinPay")) {
                        JSONObject dataJson = dataObj.getJSONObject("data");
                        xzModel.action_weixinPay(dataJson);
                    } else if (action.equals("aliPay")) {
                        xzModel.action_aliPay(dataObj.getString("data"));

                    } else if (action.equals("reloadOtherPages")) {//其他页面刷新
                        // Posts SignPageRefresh on EventBus, carrying this fragment's tag.
                        EventBus.getDefault().post(new SignPageRefresh(xzPageWebView.backFragmentTag()));
                    } else if (action.equals("onShow")) {//刷新页面
                        action_reload();
                    } else if (action.equals("chooseFile")) {
                        // Pattern shared by the permission-gated actions. Check the numbered
                        // permissions; if any is missing, set the reason text and the tip flag,
                        // ask the view to request permissions, and check again in the grant
                        // callback. The action runs only when that recheck passes, so a refusal
                        // sends no reply to the page.
                        if (PermissionUtils.isHaveNeedPermission(xzActivity, 4) &&
                                PermissionUtils.isHaveNeedPermission(xzActivity, 7) &&
                                PermissionUtils.isHaveNeedPermission(xzActivity, 8)) {
                            action_upload(dataObj.getJSONObject("data"));
                        } else {
                            PermissionUtils.setRequestPermissionReason("该功能正常使用需要手机文件读写权限和相机权限，请允许！");
                            PermissionUtils.isShowPermissionTips = true;
                            xzPageWebView.xzAction_permissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, new PermissionGrantListener() {
                                @Override
                                public void onGrantHandle() {
                                    // Resets PermissionUtils to its defaults before rechecking.
                                    // The callback can run after this message's handling has
                                    // returned, which is why it uses the captured dataObj.
                                    PermissionUtils.setDefaultPermissions();
                                    try {
                                        if (PermissionUtils.isHaveNeedPermission(xzActivity, 4) &&
                                                PermissionUtils.isHaveNeedPermission(xzActivity, 7) &&
                                                PermissionUtils.isHaveNeedPermission(xzActivity, 8)) {
                                            action_upload(dataObj.getJSONObject("data"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } else if (action.equals("addPhoneContact")) {//添加手机联系人
                        JSONObject dataJson = dataObj.getJSONObject("data");
                        // When the permission must be requested first, the contact is added from
                        // the grant callback under firstName followed by nickName. When it is
                        // already granted, only nickName is used.
                        if (!PermissionUtils.isHaveNeedPermission(xzActivity, 9)) {
                            PermissionUtils.setRequestPermissionReason("该功能正常使用需要手机通讯录写入权限，请允许！");
                            PermissionUtils.isShowPermissionTips = true;
                            xzPageWebView.xzAction_permissions(new String[]{Manifest.permission.WRITE_CONTACTS}, new PermissionGrantListener() {
                                @Override
                                public void onGrantHandle() {
                                    try {
                                        PermissionUtils.setDefaultPermissions();
                                        if (PermissionUtils.isHaveNeedPermission(xzActivity, 9)) {
                                            addContact(dataJson.getString("firstName") + dataJson.getString("nickName"), dataJson.getString("mobilePhoneNumber"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        } else {
                            addContact(dataJson.getString("nickName"), dataJson.getString("mobilePhoneNumber"));
                        }
                    } else if (action.equals("reLaunch")) {//关闭所有页面，打开到应用内的某个页面。
                        // reLaunch and backToHome both go through action_backToHome.
                        action_backToHome(dataObj);
                    } else if (action.equals("readMessage")) {
                        // Posts MainActivity.RefreshMessageNum on EventBus.
                        EventBus.getDefault().post(new MainActivity.RefreshMessageNum());
                    } else if (action.equals("navigateBack")) {
                        action_back(dataObj);
                    } else if (action.equals("weixinLogin")) {
                        action_weixinLogin();
                    } else if (action.equals("previewImage")) {
                        action_fileViews(dataObj);
                    } else if (action.equals("uploadFile")) {
                        // Uploads only when data is a JSON object with a non-empty nameIndex, and
                        // token is required as well. The mimeType comes from the last
                        // action_upload, or is empty if none has run.
                        if (dataObj.has("data")) {
                            Object object = dataObj.get("data");
                            if (object.getClass().equals(JSONObject.class)) {
                                if (!TextUtils.isEmpty(dataObj.getJSONObject("data").getString("nameIndex"))) {
                                    xzModel.action_uploadFile(dataObj.getJSONObject("data").getString("token"), dataObj.getJSONObject("data").getString("nameIndex"), imageBundle != null ? imageBundle.getString("mimeType") : "");
                                } else {
                                    ToastUtils.showShort(xzAppContext, "请重新选择");
                                }
                            }
                        }
                    } else if (action.equals("QRScan")) {
                        // The scanner is started from the fragment with SCAN_QR_REQUEST, so its
                        // result arrives in onActivityResult's scan branch.
                        if (PermissionUtils.isHaveNeedPermission(xzActivity, 4)) {
                            pageFragment.startActivityForResult(new Intent(pageFragment.getContext(), CaptureActivity.class), Constant.SCAN_QR_REQUEST);
                            xzActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_keepstate);
                        } else {
                            PermissionUtils.setRequestPermissionReason("该功能正常使用需要手机相机权限，请允许后重试！");
                            PermissionUtils.isShowPermissionTips = true;
                            xzPageWebView.xzAction_permissions(new String[]{Manifest.permission.CAMERA}, new PermissionGrantListener() {
                                @Override
                                public void onGrantHandle() {
                                    PermissionUtils.setDefaultPermissions();
                                    if (PermissionUtils.isHaveNeedPermission(xzActivity, 4)) {
                                        pageFragment.startActivityForResult(new Intent(pageFragment.getContext(), CaptureActivity.class), Constant.SCAN_QR_REQUEST);
                                        xzActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_keepstate);
                                    }
                                }
                            });
                        }
                    } else if (action.equals("getLocation")) {
                        action_currentPosition();
                    } else if (action.equals("selectLocation")) {
                        action_selectLocation(dataObj);
                    } else if (action.equals("getLocationCity")) {
                        action_currentPosition();
                    } else if (action.equals("selectLocationCity")) {
                        action_selectLocation(dataObj);
                    } else if (action.equals("dialogBridge")) {//标识当前为弹窗窗口的JS
                        // Stores the whole raw message and the flag both on this presenter and in
                        // Constant's static fields.
                        IS_DIALOG_BRIDGE = true;
                        dialogBridgeStr = data;
                        Constant.dialogBridgeStr = data;
                        Constant.IS_DIALOG_BRIDGE = true;
                    } else if (action.equals("openPullDownRefresh")) {
                        // The page can switch the fragment's pull-to-refresh on and off itself;
                        // loadBridgeJs may already have turned it off.
                        xzPageWebView.setStateSwipeRefresh(true);
                    } else if (action.equals("closePullDownRefresh")) {
                        xzPageWebView.setStateSwipeRefresh(false);
                    } else if (action.equals("copyLink")) {
                        try {
                            // Copies data.url as plain text and confirms with data.confirm true.
                            // If url is missing, the inner catch prints the error and nothing is
                            // copied or sent.
                            String url = dataObj.getJSONObject("data").getString("url");
                            ClipboardManager clipboard = (ClipboardManager) xzAppContext.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData myClip = ClipData.newPlainText(null, url);
                            clipboard.setPrimaryClip(myClip);
                            XzConfig.myJsCallBack("{\"data\": {\"confirm\":true},\"success\":true, \"errorMassage\":\"\"}");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (action.equals("stopPullDownRefresh")) {
                        // stopPullDownRefresh only dismisses the loading dialog.
                        xzPageWebView.dismissLoadingDialog();
                    } else if (action.equals("editAddress")) {//获取用户地址
                        if (PermissionUtils.isHaveNeedPermission(xzActivity, 6)) {
                            action_editAddress(dataObj);
                        } else {
                            PermissionUtils.setRequestPermissionReason("该功能正常使用需要手机定位权限，请允许。");
                            PermissionUtils.isShowPermissionTips = true;
                            xzPageWebView.xzAction_permissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new PermissionGrantListener() {
                                @Override
                                public void onGrantHandle() {
                                    PermissionUtils.setDefaultPermissions();
                                    if (PermissionUtils.isHaveNeedPermission(xzActivity, 6)) {
                                        action_editAddress(dataObj);
                                    }
                                }
                            });
                        }
                    } else if (action.equals("closePrevTab")) {//关闭指定fragment
                        action_closePrevPage(dataObj);
                    } else if (action.equals("upload")) {
                        // Checks fewer numbered permissions than chooseFile does, but requests the
                        // same three Android permissions.
                        final JSONObject dataJson = dataObj.getJSONObject("data");
                        if (PermissionUtils.isHaveNeedPermission(xzActivity, 4) &&
                                PermissionUtils.isHaveNeedPermission(xzActivity, 8)) {
                            action_upload(dataJson);
                        } else {
                            PermissionUtils.setRequestPermissionReason("该功能正常使用需要手机文件读写权限和相机权限，请允许后重试！");
                            PermissionUtils.isShowPermissionTips = true;
                            xzPageWebView.xzAction_permissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, new PermissionGrantListener() {
                                @Override
                                public void onGrantHandle() {
                                    PermissionUtils.setDefaultPermissions();
                                    if (PermissionUtils.isHaveNeedPermission(xzActivity, 4) &&
                                            PermissionUtils.isHaveNeedPermission(xzActivity, 8)) {
                                        action_upload(dataJson);
                                    }
                                }
                            });
                        }
                    } else if (action.equals("share")) {
                        JSONObject dataJson = dataObj.getJSONObject("data");
                        action_share(dataJson);
                    } else if (action.equals("backAndFresh")) {//返回
                        action_backAndRefresh();
                    } else if (action.equals("reload")) {
                        action_reload();
                    } else if (action.equals("noticemsg_setNumber")) {
                        JSONObject dataJson = dataObj.getJSONObject("data");
                        action_noticeMsg_number(dataJson);
                    } else if (action.equals("noticemsg_addMsg")) {
                        JSONObject dataJson = dataObj.getJSONObject("data");
                        action_noticeMsg_addNumber(dataJson);
                    } else if (action.equals("socialLogin")) {
                        JSONObject dataJson = dataObj.getJSONObject("data");
                        action_socialLogin(dataJson);
                    } else if (action.equals("copy")) {
                        JSONObject dataJson = dataObj.getJSONObject("data");
                        action_copy(dataJson);
                    } else if (action.equals("videoPlayer")) {
                        JSONObject dataJson = dataObj.getJSONObject("data");
                        action_videoPlayer(dataJson);
                    } else if (action.equals("audioPlayer")) {
                        JSONObject dataJson = dataObj.getJSONObject("data");
                        action_audioPlayer(dataJson);
                    } else if (action.equals("showMap")) {
                        action_showMap(dataObj);
                    } else if (action.equals("saveImage")) {
                        // Here the test is inverted: the request path runs when either numbered
                        // permission is missing, and the direct save runs otherwise.
                        if (!PermissionUtils.isHaveNeedPermission(xzActivity, 7) ||
                                !PermissionUtils.isHaveNeedPermission(xzActivity, 8)) {
                            PermissionUtils.setRequestPermissionReason("该功能正常使用需要手机文件读写权限，请允许！");
                            PermissionUtils.isShowPermissionTips = true;
                            xzPageWebView.xzAction_permissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionGrantListener() {
                                @Override
                                public void onGrantHandle() {
                                    PermissionUtils.setDefaultPermissions();
                                    try {
                                        if (PermissionUtils.isHaveNeedPermission(xzActivity, 7) &&
                                                PermissionUtils.isHaveNeedPermission(xzActivity, 8)) {
                                            JSONObject dataJson = dataObj.getJSONObject("data");
                                            action_saveImg(dataJson);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            JSONObject dataJson = dataObj.getJSONObject("data");
                            action_saveImg(dataJson);
                        }
                    } else if (action.equals("pageReady")) {
                        action_pageReady();
                    } else if (action.equals("areaSelect")) {
                        action_areaSelect();
                    } else if (action.equals("areaSecondarySelect")) {
                        action_areaSecondarySelect();
                    } else if (action.equals("fancySelect")) {
                        action_fancySelect(dataObj);
                    } else if (action.equals("dateSelect")) {
                        action_dateSelect(dataObj);
                    } else if (action.equals("timeSelect")) {
                        action_timeSelect(dataObj);
                    } else if (action.equals("backToHome")) {
                        action_backToHome(dataObj);
                    } else if (action.equals("refreshSession")) {
                        KtKt.d("刷新token ->(H5传入) " + dataObj.getJSONObject("data"));
                        // Round-trips data through H5LoginData with Gson, so only the fields that
                        // class declares survive. With nothing saved, the new value is stored as
                        // is. Otherwise the saved imData is kept and only the header comes from
                        // the new data: saved {header:A, imData:I} plus new {header:B} becomes
                        // {header:B, imData:I}.
                        String loginDataJson = new Gson().toJson(new Gson().fromJson(dataObj.getJSONObject("data").toString(), H5LoginData.class));
                        String saveLoginData = SharedPreferencesUtil.getString(CommonUtils.getContext(), "h5LoginData");
                        if (saveLoginData == null || saveLoginData.isEmpty()) {//本地token保存为空，直接覆盖
                            KtKt.d("覆盖本地token -> " + loginDataJson);
                            SharedPreferencesUtil.putString(CommonUtils.getContext(), "h5LoginData", loginDataJson);
                        } else {//不为空，直接替换部分数据
                            KtKt.d("替换本地token部分数据");
                            H5LoginData baseLoginData = new Gson().fromJson(saveLoginData, H5LoginData.class);
                            H5LoginData newLoginData = new Gson().fromJson(loginDataJson, H5LoginData.class);
                            ImData imData = null;
                            try {
                                // Any failure while reading the saved imData leaves imData null,
                                // so the new header is still saved.
                                imData = baseLoginData.getImData();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            H5LoginData h5LoginData = new H5LoginData(newLoginData.getHeader(), imData);
                            SharedPreferencesUtil.putString(CommonUtils.getContext(), "h5LoginData", new Gson().toJson(h5LoginData));
                        }
                        KtKt.d("token刷新成功，最终保存的Token -> " + SharedPreferencesUtil.getString(CommonUtils.getContext(), "h5LoginData"));
                    } else if (action.equals("getVersion")) {
                        // Replies with the app's version name as reported by AppUtils.
                        XzConfig.myJsCallBack("{\"data\": {\"versionName\":\"" + AppUtils.getAppVersionName() + "\"},\"success\":true, \"errorMassage\":\"\"}");
                    } else if (action.equals("ScanBarCode")) {
                        // No permission check is made here; the result comes back through
                        // onActivityResult's barcode branch.
                        pageFragment.startActivityForResult(new Intent(pageFragment.getContext(), CaptureActivity.class), Constant.REQUEST_SCAN_BarCode);
                    } else if (action.equals("publishVideo")) {
                        // The data is stored in PUSHVIDEODATA before KtKt.fabushipin starts the
                        // publishing flow. This message's callback is kept separately in
                        // XzConfig.localJsCallback_video.
                        PUSHVIDEODATA = dataObj.getJSONObject("data");
                        KtKt.fabushipin(xzActivity);
                        XzConfig.localJsCallback_video = responseCallback;
                    } else if (action.equals("openVideoDetail")) {
                        Intent intent = new Intent(xzActivity, VideoDetailActivity.class);
                        // Opens the video detail screen with data.id as the "id" extra.
                        intent.putExtra("id", dataObj.getJSONObject("data").getString("id"));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        xzActivity.startActivity(intent);
                    } else if (action.equals("openShortVideo")) {
                        Intent intent = new Intent(xzActivity, VAty.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        xzActivity.startActivity(intent);
                    } else if (action.equals("openWxApp")) {
                        // Reads data.url and data.wxid for the mini program request. The API
                        // client is created with the app's WxConstants.APP_ID, and the release
                        // program type is always requested.
                        String appId = WxConstants.APP_ID;//微信APPID
                        String path = dataObj.getJSONObject("data").getString("url");
                        String userName = dataObj.getJSONObject("data").getString("wxid");
                        IWXAPI api = WXAPIFactory.createWXAPI(xzAppContext, appId);
                        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                        req.userName = userName; // 填小程序原始id
                        req.path = path;                  //拉起小程序页面的可带参路径
                        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 正式版
                        api.sendReq(req);
                    } else if (action.equals("nativeGet")) {
                        // Reads assets/manifest/<data> and returns its whole text as a single JSON
                        // string via JSONObject.quote. A missing asset throws IOException, which
                        // the outer catch prints without replying.
                        InputStream is = xzAppContext.getAssets().open("manifest/" + dataObj.getString("data"));
                        XzConfig.myJsCallBack("{\"data\": " + JSONObject.quote(WebViewJavascriptBridge.convertStreamToString(is)) + ",\"success\":true, \"errorMassage\":\"\"}");
                    } else if (action.equals("callPhone")) {
                        // ACTION_CALL dials the number directly instead of opening the dialer,
                        // which is why the call-phone permission is needed.
                        PermissionUtils.setRequestPermissionReason("该功能正常使用需要拨打电话权限，请允许后重试！");
                        PermissionUtils.isShowPermissionTips = true;
                        if (PermissionUtils.isHaveNeedPermission(xzActivity, 3)) {
                            try {
                                String phone = dataObj.getJSONObject("data").getString("phone");
                                Intent callIntent = new Intent();
                                callIntent.setAction(Intent.ACTION_CALL);
                                callIntent.setData(Uri.parse("tel:" + phone));
                                xzActivity.startActivity(callIntent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            xzPageWebView.xzAction_permissions(new String[]{Manifest.permission.CALL_PHONE}, new PermissionGrantListener() {
                                @Override
                                public void onGrantHandle() {
                                    PermissionUtils.setDefaultPermissions();
                                    if (PermissionUtils.isHaveNeedPermission(xzActivity, 3)) {
                                        try {
                                            String phone = dataObj.getJSONObject("data").getString("phone");
                                            Intent callIntent = new Intent();
                                            callIntent.setAction(Intent.ACTION_CALL);
                                            callIntent.setData(Uri.parse("tel:" + phone));
                                            xzActivity.startActivity(callIntent);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    } else if (action.equals("clearCache")) {
                        KtKt.toast(xzActivity, "清除成功");
                    } else if (action.equals("contactUser")) {
                        // Opens a one-to-one chat with data.userid as the conversation id and
                        // data.username as its name. The activity is started from the application
                        // context, and Android requires FLAG_ACTIVITY_NEW_TASK for that.
                        String uid = dataObj.getJSONObject("data").getString("userid");
                        String chatTitle = dataObj.getJSONObject("data").getString("username");
                        ChatInfo chatInfo = new ChatInfo();
                        chatInfo.setType(TIMConversationType.C2C);
                        chatInfo.setId(uid);
                        chatInfo.setChatName(chatTitle);
                        Intent intent = new Intent(BaseApplication.getInstance(), ChatActivity.class);
                        intent.putExtra("chatInfo", chatInfo);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        BaseApplication.getInstance().startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Injects the bridge script into the given WebView; bridge must already exist, so
     * initToolbarData has to have run. Pull-to-refresh is switched off unless the model enables it
     * for this page.
     */
    @Override
    public void loadBridgeJs(WebView webView) {
        bridge.loadWebViewJavascriptBridgeJs(webView);
        if (!xzModel.backEnablePullDownRefresh())
            xzPageWebView.setStateSwipeRefresh(false);
    }

    @Override
    public void appCallJs(String data) {//原生调用js
        KtKt.log("原生调用JS: " + data);
        if (bridge == null) {
            bridge = xzPageWebView.initBridge(new UserServerHandler());
            registerHandle();
        }
        bridge.callHandler("xzBridge", data, new WebViewJavascriptBridge.WVJBResponseCallback() {
            @Override
            public void callback(String data) {
            }
        });
    }

    private void action_selectLocation(JSONObject dataObj) {
    }

    /**
     * Only dismisses the loading dialog.
     */
    @Override
    public void AppCallJs() {
        xzPageWebView.dismissLoadingDialog();
    }

    /**
     * Builds an XzPayBean from six required keys and lets the model query the order. The model
     * then emits a filter type that picks the payment channel. A missing key aborts before any
     * query is made. Types other than the two pay types, and all errors, are ignored.
     */
    @Override
    public void action_pay(JSONObject data) {

        Observer<PageWebFilterType> observer = new Observer<PageWebFilterType>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(PageWebFilterType pageWebFilterType) {
                if (pageWebFilterType == PAGE_WEB_PAY_ALIPAY) {
                    xzModel.toAliPay();
                } else if (pageWebFilterType == PAGE_WEB_PAY_WX_PAY) {
                    xzModel.toWxPay();
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };

        try {
            XzPayBean xzPayBean = new XzPayBean(data.getString("reamount"), data.getString("resources"),
                    data.getString("paytype"), data.getString("orderNum"), data.getString("type"), data.getString("typeUrl"));
            //查询订单数据,然后调起对应支付渠道
            xzModel.query_app_pay(observer, xzPayBean);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing href or requestData becomes an empty string. An address starting with http stays
     * in the app only if it contains one of the entries in XzConfig.domainList; otherwise it opens
     * in the external browser. Anything not starting with http, an empty href included, loads in
     * the app.
     */
    @Override
    public void action_href(JSONObject data) {
        try {
            String href;
            if (data.has("href")) {
                href = data.getString("href");
            } else {
                href = "";
            }
            String requestData;
            if (data.has("requestData")) {
                requestData = data.getString("requestData");
            } else {
                requestData = "";
            }
            if (href.startsWith("http")) {
                boolean isXzHost = false;
                // The loop does not stop at the first hit; any matching entry sets isXzHost.
                for (int i = 0; i < XzConfig.domainList.size(); i++) {
                    if (href.contains(XzConfig.domainList.get(i)))
                        isXzHost = true;
                }
                if (!isXzHost) {
                    xzPageWebView.xzAction_gotoBrowser(href);
                    return;
                }
                xzPageWebView.xzAction_href(href, requestData);
            } else {
                xzPageWebView.xzAction_href(href, requestData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the target address from data, and ignores any address containing aty_splash. The
     * browser is used when the address is http but lacks XzConfig.HOST, when it does not start
     * with XzConfig.commentHttp, or when it starts with the fixed share page. Otherwise every
     * occurrence of XzConfig.replaceHttp is replaced by /pages and the result loads in the app.
     */
    @Override
    public void action_navigateTo(JSONObject data) {
        try {
            String url = data.getString("data");
            if (url.contains("aty_splash"))
                return;
            if ((url.startsWith("http") && !url.contains(XzConfig.HOST)) || (!url.startsWith(XzConfig.commentHttp))
                    || url.startsWith("http://connect.qq.com/widget/shareqq/index.html")) {
                xzPageWebView.xzAction_gotoBrowser(url);
            } else {
                String target = url.replace(XzConfig.replaceHttp, "/pages");
                xzPageWebView.xzAction_href(target, "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void action_gotoBrowser(JSONObject data) {
        try {
            String url = data.getString("data");
            xzPageWebView.xzAction_gotoBrowser(url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same routing as action_navigateTo, applied to a bare address, for example a scanned code,
     * and without the aty_splash check.
     */
    public void action_navigateHref(String url) {
        if ((url.startsWith("http") && !url.contains(XzConfig.HOST)) || !url.startsWith(XzConfig.commentHttp)
                || url.startsWith("http://connect.qq.com/widget/shareqq/index.html")) {
            xzPageWebView.xzAction_gotoBrowser(url);
        } else {
            String target = url.replace(XzConfig.replaceHttp, "/pages");
            xzPageWebView.xzAction_href(target, "");
        }
    }

    @Override
    public void action_cookie(JSONObject data) {
        //解析h5返回的数据，然后添加cookie
        xzModel.parsingDataToCookie(data);
    }

    /**
     * Hands the request and the page's callback to the model. The consumer given here ignores the
     * boolean it receives.
     */
    @Override
    public void action_rpc(JSONObject data, final WebViewJavascriptBridge.WVJBResponseCallback handlerCallback) {

        Consumer<Boolean> consumer = new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
            }
        };
        xzModel.toParsingRequest(data, handlerCallback, consumer);

    }

    /**
     * data must be an integer and is passed to the view unchanged; -1 included, it means the same
     * as action_closeAllPages.
     */
    @Override
    public void action_closePrevPage(JSONObject data) {
        try {
            xzPageWebView.xzAction_closeSpecifiedPage(data.getInt("data"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void action_closeAllPages() {
        xzPageWebView.xzAction_closeSpecifiedPage(-1);//-1 标识关闭所有页面
    }

    /**
     * Opens the Matisse picker from the fragment, so the result returns to onActivityResult with
     * REQUEST_CODE_CHOOSE. A count below 1 becomes 1. mimeType image offers images with camera
     * capture; for more than one, numbered selection is on and the limit is capped at 9, so count
     * 12 gives 9 while count 1 gives plain single selection. Any other mimeType offers videos
     * only, without capture or numbering, and the count is not capped. Both count and mimeType are
     * required.
     */
    @Override
    public void action_upload(JSONObject data) {
        try {
            maxSelectable = data.getInt("count");


            maxSelectable = maxSelectable <= 0 ? 1 : maxSelectable;
            imageBundle = new Bundle();
            imageBundle.putInt("count", maxSelectable);
            imageBundle.putString("mimeType", data.getString("mimeType"));
            Set<MimeType> mySet;
            boolean isCountable = true;
            boolean isCapture = true;
            if (imageBundle.getString("mimeType").equals("image")) {
                mySet = MimeType.ofImage();
                if (maxSelectable > 1) {
                    maxSelectable = maxSelectable > 9 ? 9 : maxSelectable;
                } else {
                    isCountable = false;
                }
            } else {
                mySet = MimeType.ofVideo();
                isCountable = false;
                isCapture = false;
            }
            // The GIF filter is built with 320, 320 and 5 * K * K; Matisse's Filter.K is 1024, so
            // the last argument is 5 MiB in bytes.
            Matisse.from(pageFragment)
                    .choose(mySet)
                    .theme(R.style.Matisse_Dracula)
                    .capture(isCapture)
                    .captureStrategy(
                            new CaptureStrategy(true, fileProviderPath))
                    .countable(isCountable)
                    .maxSelectable(maxSelectable)
                    .showSingleMediaType(true)
                    .originalEnable(true)
                    .addFilter(new GifSizeFilter(320, 320, 5 * Filter.K * Filter.K))
                    .gridExpectedSize(xzAppContext.getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                    .thumbnailScale(0.85f)
                    .imageEngine(new GlideEngine())
                    .forResult(REQUEST_CODE_CHOOSE);

            xzActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.showShort(xzActivity, "异常:" + e.getMessage());
        } catch (IllegalArgumentException e) {
            ToastUtils.showShort(xzActivity, "异常:" + e.getMessage());
        }

    }

    /**
     * type copy puts data.url on the clipboard and shows a toast without replying to the page.
     * Every other share goes to the model.
     */
    @Override
    public void action_share(JSONObject data) {
        try {
            if (data.has("type") && data.getString("type").equals("copy")) {
                ClipboardManager clipboard = (ClipboardManager) xzAppContext.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData myClip = ClipData.newPlainText(null, data.getString("url"));
                clipboard.setPrimaryClip(myClip);
                ToastUtils.showShort(xzAppContext, "已复制");
            } else {
                xzModel.toParsingShareData(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void action_backAndRefresh() {
        xzPageWebView.xzAction_backAndRefresh();
    }

    /**
     * Asks the page to refresh itself by sending {"action":"pagePullDownRefresh","data":""}
     * through appCallJs. Both onShow and reload end up here.
     */
    @Override
    public void action_reload() {
        Map<String, Object> map = new HashMap<>();
        map.put("action", "pagePullDownRefresh");
        map.put("data", "");
        String callBackJson = new Gson().toJson(map);
        KtKt.log("重载页面(" + pageUrl + ") -> " + callBackJson);
        appCallJs(callBackJson);
    }

    /**
     * data.delta sets how many pages to go back, so {"data":{"delta":2}} goes back two. No data,
     * an empty string or no delta means one. A non-empty data string that is not an object makes
     * getJSONObject throw, and the catch then runs the plain back action.
     */
    @Override
    public void action_back(JSONObject data) {
        try {
            if (data.has("data") && !TextUtils.isEmpty(data.getString("data"))
                    && data.getJSONObject("data").has("delta")) {
                int delta = data.getJSONObject("data").getInt("delta");
                xzPageWebView.xzAction_backDelta(delta);
            } else {
                xzPageWebView.xzAction_backDelta(1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            xzPageWebView.xzAction_back();
        }
    }

    /**
     * Parses the sign-in response and stores its userid under both LOGIN_WEBSITE_UID and UID. It
     * then tells other pages to refresh and refetches this toolbar's badges. The response is
     * expected to contain a data object with userid.
     */
    @Override
    public void action_userSignIn(String returnData) {
        SignInModel signInModel = new Gson().fromJson(returnData, SignInModel.class);
        SharedPreferencesUtil.putString(xzAppContext, Constant.LOGIN_WEBSITE_UID, signInModel.getData().getUserid());
        SharedPreferencesUtil.putString(xzAppContext, Constant.UID, signInModel.getData().getUserid());
        EventBus.getDefault().post(new SignPageRefresh(xzPageWebView.backFragmentTag()));
        toRefreshToolbarMsgNum();
    }


    /**
     * Drops every stored cookie, tells other pages to refresh, and resets both stored badge
     * counters to 0.
     */
    @Override
    public void action_userSignOut(String returnData) {
        XzRetrofitClient.getCookieStore().removeAll();
        EventBus.getDefault().post(new SignPageRefresh(xzPageWebView.backFragmentTag()));
        SharedPreferencesUtil.putInt(xzAppContext, "noticemsg_setNumber", 0);
        SharedPreferencesUtil.putInt(xzAppContext, "shopMsg_setNumber", 0);
    }


    /**
     * Stores num as the saved unread message count. A missing or non-integer num leaves the stored
     * value unchanged.
     */
    @Override
    public void action_noticeMsg_number(JSONObject data) {
        try {
            LogUtils.i("noticeMsg_setNumber", "number:" + data.getInt("num"));
            SharedPreferencesUtil.putInt(xzAppContext, "noticemsg_setNumber", data.getInt("num"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the whole data JSON, num and type into an AppCallJsModel and posts it for EventBus
     * subscribers. Both num and type are required.
     */
    @Override
    public void action_noticeMsg_addNumber(JSONObject data) {
        try {
            AppCallJsModel appCallJsModel = new AppCallJsModel("noticemsg_setNumber", data.toString(), data.getInt("num"), data.getString("type"));
            EventBus.getDefault().post(appCallJsModel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void action_socialLogin(JSONObject data) {
        xzModel.toParsingSocialLogin(data);
    }

    @Override
    public void action_weixinLogin() {
        xzModel.toWeiXinLogin();
    }

    /**
     * Copies data.content and replies {"result":"success"}, which is a different shape from most
     * bridge replies.
     */
    @Override
    public void action_copy(JSONObject data) {
        try {
            String content = data.getString("content");
            ClipboardManager clipboard = (ClipboardManager) xzAppContext.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData myClip = ClipData.newPlainText(null, content);
            clipboard.setPrimaryClip(myClip);
            XzConfig.myJsCallBack("{\"result\":\"success\"}");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Subscribes synchronously, so MyDataCleanManager computes the total cache size on the
     * caller's thread, and the size is written to the log.
     */
    @Override
    public void action_clearCache() {
        Observable.create(new ObservableOnSubscribe<Double>() {
            @Override
            public void subscribe(ObservableEmitter<Double> emitter) throws Exception {
                KtKt.log("Space: " + MyDataCleanManager.getTotalCacheSize(xzAppContext));
            }
        }).subscribe(new Consumer<Double>() {
            @Override
            public void accept(Double aDouble) throws Exception {
            }
        });
    }

    /**
     * Starts PreviewActivity with every url and the index of current. When current appears more
     * than once the last index wins; when it is absent, no currentIndex extra is set. A message
     * without data shows the preview error toast.
     */
    @Override
    public void action_fileViews(JSONObject data) {//图片预览
        if (data.has("data")) {
            try {
                Intent intent = new Intent(xzActivity, PreviewActivity.class);
                String current = data.getJSONObject("data").getString("current");
                JSONArray urls = data.getJSONObject("data").getJSONArray("urls");
                int length = urls.length();
                String[] realUrls = new String[length];
                for (int i = 0; i < length; i++) {
                    realUrls[i] = urls.getString(i);
                    if (current.equals(realUrls[i])) {
                        intent.putExtra("currentIndex", i);
                    }
                }
                intent.putExtra("data", realUrls);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                xzActivity.startActivity(intent);
                xzActivity.overridePendingTransition(R.anim.scale_enter, R.anim.push_keepstate);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            ToastUtils.showTop(xzActivity, xzAppContext.getString(R.string.preview_data_error));
        }
    }

    @Override
    public void action_videoPlayer(JSONObject data) {//视频播放
        try {
            data.getString("src");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void action_audioPlayer(JSONObject data) {
        try {
            TextUtils.isEmpty(data.getString("src"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A data string beginning with { describes a request that fetches map data. One beginning with
     * [ is an inline list, of which only the first entry is used. Any other data still opens the
     * map with an empty bundle.
     */
    @Override
    public void action_showMap(JSONObject data) {
        try {
            Bundle bundle = new Bundle();
            if (data.getString("data").startsWith("{")) {//是url,从网络获取数据
                JSONObject dataJson = data.getJSONObject("data");
                String requestUrl = dataJson.getString("requestUrl");
                String requestData = dataJson.getString("requestData");
                String[] urls = requestUrl.split(File.separator);
                String realUrl = "";
                if (urls[1].equals("app") || urls[1].equals("appmodule")) {
                    realUrl = "http://" + urls[2] + XzConfig.APP_HOST + File.separator + urls[3] + File.separator + urls[4];
                } else if (urls[1].equals("element")) {
                    realUrl = "http://" + urls[2] + XzConfig.APP_HOST + File.separator + "api" + File.separator + urls[3];
                } else {
                    realUrl = XzConfig.BASE_URL + requestUrl;
                }
                bundle.putBoolean("IsAll", true);
                bundle.putString("requestUrl", realUrl);
                bundle.putString("requestData", requestData);
            } else if (data.getString("data").startsWith("[")) {//传入的是数组，直接解析展示
                JSONObject dataJson = data.getJSONArray("data").getJSONObject(0);
                bundle.putBoolean("IsAll", false);
                bundle.putString("picture", dataJson.getString("picture"));
                bundle.putString("name", dataJson.getString("name"));
                bundle.putDouble("lng", dataJson.getDouble("lng"));
                bundle.putDouble("lat", dataJson.getDouble("lat"));
                if (dataJson.has("address")) {
                    JSONObject address = dataJson.getJSONObject("address");
                    // When the province and city names match, the province is left out so the name
                    // does not appear twice.
                    if (address.getString("provinceName").equals(address.getString("cityName"))) {
                        bundle.putString("address", address.getString("cityName") + address.getString("countryName"));
                    } else {
                        bundle.putString("address", address.getString("provinceName") + address.getString("cityName") + address.getString("countryName"));
                    }
                }
            }
            xzPageWebView.xzAction_IntentMap(bundle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves data.filePath to the photo album on an IO thread and reports back on the main thread.
     * bindToLifecycle ends the chain at the matching fragment lifecycle event; a result arriving
     * after that shows no toast and sends no reply. The page gets {"result":"success"}, or
     * {"result":"fail"} whenever FileUtil.saveToPhoto returns null.
     */
    @Override
    public void action_saveImg(JSONObject data) {
        String urlStr;
        try {
            urlStr = data.getString("filePath");
            Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                    if (urlStr == null) {
                        emitter.onNext(false);
                    } else if (FileUtil.saveToPhoto(xzActivity, urlStr, xzAppContext.getResources().getString(R.string.app_name)) != null) {
                        emitter.onNext(true);
                    } else {
                        emitter.onNext(false);
                    }
                    emitter.onComplete();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(provider.bindToLifecycle())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            if (aBoolean) {
                                XzConfig.myJsCallBack("{\"result\":\"success\"}");
                                ToastUtils.showShort(xzAppContext, "保存成功");
                            } else {
                                XzConfig.myJsCallBack("{\"result\":\"fail\"}");
                                ToastUtils.showShort(xzAppContext, "保存失败");
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void action_pageReady() {
        isPageLoadJs = false;
    }

    /**
     * data is read as a string and parsed again, so it may be a JSON object or a string holding
     * one. selectNumber stays -2 when it is absent, and a parse failure still returns to the main
     * page with -2.
     */
    @Override
    public void action_backToHome(JSONObject data) {
        int selectNumber = -2;
        try {
            if (data.has("data") && new JSONObject(data.getString("data")).has("selectNumber")) {
                selectNumber = new JSONObject(data.getString("data")).getInt("selectNumber");
            }
            xzPageWebView.xzAction_backMain(selectNumber);
        } catch (JSONException e) {
            e.printStackTrace();
            xzPageWebView.xzAction_backMain(selectNumber);
        }
    }

    @Override
    public void action_areaSelect() {
        xzPageWebView.xzAction_areaSelect();
    }

    @Override
    public void action_areaSecondarySelect() {//二级联动
        xzPageWebView.xzAction_areaSecondarySelect();
    }

    /**
     * Opens the selector only when data.value exists.
     */
    @Override
    public void action_fancySelect(JSONObject data) {
        if (data.has("data")) {
            try {
                JSONObject dataJson = data.getJSONObject("data");
                if (dataJson.has("value")) {
                    xzPageWebView.xzAction_fancySelect(dataJson.getString("value"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes the whole message to the view when data exists, and 0L otherwise.
     */
    @Override
    public void action_dateSelect(JSONObject data) {
        if (data.has("data")) {
            if (data.has("data")) {
                xzPageWebView.xzAction_dateSelect(data);
            }
        } else {
            xzPageWebView.xzAction_dateSelect(0L);
        }
    }

    /**
     * CommonUtils converts data.value in HH:mm form into a timestamp for the time picker. data
     * without value opens nothing, while a message with no data at all opens the picker with 0.
     */
    @Override
    public void action_timeSelect(JSONObject data) {
        long timestamp;
        if (data.has("data")) {
            try {
                if (new JSONObject(data.getString("data")).has("value")) {
                    timestamp = CommonUtils.getStringToTimestamp(new JSONObject(data.getString("data")).getString("value"), "HH:mm");
                    xzPageWebView.xzAction_timeSelect(timestamp);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            xzPageWebView.xzAction_timeSelect(0L);
        }
    }

    /**
     * Shows the itemList strings in their given order. A missing itemList or a non-string entry
     * prints the error and shows nothing.
     */
    @Override
    public void action_showActionSheet(JSONObject data) {
        ActionSheetDialog actionSheetDialog = new ActionSheetDialog(xzActivity, R.style.myDialogLikeIosStyle);
        try {
            JSONArray jsonArray = data.getJSONArray("itemList");
            List<String> strings = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                strings.add(jsonArray.getString(i));
            }
            actionSheetDialog.initData(strings);
            actionSheetDialog.showActionSheet();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a message dialog from data, which is read as a string and parsed again, so an object
     * and a JSON string both work. Each field falls back on its own when missing: title and button
     * labels get fixed texts, content becomes empty, showCancel becomes true. OK replies
     * data.confirm "1" and cancel replies data.cancel "1".
     */
    @Override
    public void action_showModal(JSONObject data) {
        final MessageDialog messageDialog = MessageDialog.build(xzActivity);
        try {
            JSONObject dataJson = new JSONObject(data.getString("data"));
            String title = "提示";
            try {
                title = dataJson.getString("title");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String content = "";
            try {
                content = dataJson.getString("content");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Boolean showCancel = true;
            try {
                showCancel = dataJson.getBoolean("showCancel");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String confirmText = "确定";
            try {
                confirmText = dataJson.getString("confirmText");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String cancelText = "取消";
            try {
                cancelText = dataJson.getString("cancelText");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // showCancel is applied as the dialog's cancelable setting.
            messageDialog.setCancelable(showCancel);
            messageDialog.setTitle(title);
            messageDialog.setMessage(content);
            messageDialog.setCancelButton(cancelText);
            messageDialog.setOkButton(confirmText);
            // isCopy is true only when the confirm label equals the fixed copy-link label; OK then
            // copies the content before replying.
            isCopy = confirmText.equals("复制链接");
            messageDialog.setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                @Override
                public boolean onClick(BaseDialog dialog, View v) {
                    if (isCopy) {
                        ClipboardManager clipboard = (ClipboardManager) xzAppContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        try {
                            ClipData myClip = ClipData.newPlainText(null, dataJson.getString("content"));
                            clipboard.setPrimaryClip(myClip);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ToastUtils.showShort(xzAppContext, "已复制");
                    }
                    XzConfig.myJsCallBack("{\"data\": {\"confirm\":\"1\"},\"success\":true, \"errorMassage\":\"\"}");
                    dialog.doDismiss();
                    return false;
                }
            });
            messageDialog.setCancelButton(new OnDialogButtonClickListener() {
                @Override
                public boolean onClick(BaseDialog baseDialog, View v) {
                    XzConfig.myJsCallBack("{\"data\": {\"cancel\":\"1\"},\"success\":true, \"errorMassage\":\"\"}");
                    return false;
                }
            });
            // On a finishing activity the dialog is not shown, and no reply is sent.
            if (!xzActivity.isFinishing())
                messageDialog.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses data.title as the title. Empty data, or data that is not an object with a title, falls
     * back to the app name.
     */
    @Override
    public void action_setNavigationBarTitle(JSONObject data) {
        try {
            if (TextUtils.isEmpty(data.getString("data"))) {
                xzPageWebView.setFragmentTitle(xzAppContext.getResources().getString(R.string.app_name));
            } else {
                xzPageWebView.setFragmentTitle(data.getJSONObject("data").getString("title"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            xzPageWebView.setFragmentTitle(xzAppContext.getResources().getString(R.string.app_name));
        }
    }

    /**
     * Handles both login (isLogin true) and logout. Login turns an empty imData string into null,
     * because Gson cannot read an empty string as an object. It then saves the result as
     * h5LoginData, logs in to the chat SDK, and lets the model finish; the consumer acts only when
     * it receives true. Logout clears h5LoginData, turns auto_login off and shuts the chat SDK
     * down. A login message without imData throws JSONException to the caller.
     */
    @Override
    public void action_userLogoOut(final boolean isLogin, final JSONObject data, final WebViewJavascriptBridge.WVJBResponseCallback responseCallback) throws JSONException {
        KtKt.log("TimLogout是否打印");
        if (isLogin) {
            H5LoginData h5LoginData;
            // data.toString() writes an empty imData exactly as "imData":"", so the text
            // replacement turns it into "imData":null before Gson parses it.
            if (data.get("imData").equals(""))
                h5LoginData = new Gson().fromJson(data.toString().replace("\"imData\":\"\"", "\"imData\":null"), H5LoginData.class);
            else
                h5LoginData = new Gson().fromJson(data.toString(), H5LoginData.class);
            SharedPreferencesUtil.putString(xzAppContext, "h5LoginData", new Gson().toJson(h5LoginData));
            loginTim(h5LoginData);
            xzModel.toLogoOut(isLogin, data, responseCallback, new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    if (aBoolean) {
                        if (isLogin) {
                            attemptNormalLogin(data, h5LoginData);
                            EventBus.getDefault().post(new MainActivity.RefreshMessageNum());
                        } else {
                            logout();
                        }
                    }
                }
            });
        } else {
            SharedPreferencesUtil.putString(CommonUtils.getContext(), "h5LoginData", "");
            changeTimStatus(false);
            TUIKit.unInit();
        }


    }

    /**
     * Does nothing without an imData id. A missing usersign is sent as an empty string. On
     * success, the chat fragment is refreshed when MainActivity hosts it, and auto_login is set. A
     * failure is only logged.
     */
    private void loginTim(H5LoginData h5LoginData) {
        if (h5LoginData.getImData() == null || TextUtils.isEmpty(h5LoginData.getImData().getId())) {
            return;
        }
        String usersig = TextUtils.isEmpty(h5LoginData.getImData().getUsersign()) ? "" : h5LoginData.getImData().getUsersign();
        TUIKit.login(h5LoginData.getImData().getId(), usersig, new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {
                if (xzActivity instanceof MainActivity && ((MainActivity) xzActivity).chatFragment != null) {
                    ((MainActivity) xzActivity).chatFragment.refreshUi();
                }
                changeTimStatus(true);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                KtKt.log("Tim登录失败请重新登录code: " + errCode + " desc: " + errMsg);
            }
        });
    }

    private void logout() {}

    /**
     * Writes auto_login into the userInfo preferences; apply saves it asynchronously.
     */
    public void changeTimStatus(boolean isLogin) {
        SharedPreferences userInfoPrefs = BaseApplication.getInstance().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userInfoPrefs.edit();
        if (isLogin) {
            editor.putBoolean("auto_login", true);
        } else {
            editor.putBoolean("auto_login", false);
        }
        editor.apply();
    }

    public void attemptNormalLogin(final JSONObject data, H5LoginData h5LoginData) {
    }

    /**
     * Re-runs toolbar setup and the project guide on the view, then sends {"action":"pageShow"}
     * with empty data to the page.
     */
    @Override
    public void pageShow() {
        Map<String, Object> map = new HashMap<>();
        map.put("action", "pageShow");
        map.put("data", new JSONObject());
        String callBackJson = new Gson().toJson(map);
        KtKt.log("pageShow(" + pageUrl + ") -> " + callBackJson);
        xzPageWebView.setToolBar();
        xzPageWebView.setProjectGuide();
        appCallJs(callBackJson);
    }

    /**
     * Tells the page it is hidden, with data set to an empty string.
     */
    @Override
    public void pageHide() {
        Map<String, Object> map = new HashMap<>();
        map.put("action", "pageHide");
        map.put("data", "");
        String callBackJson = new Gson().toJson(map);
        appCallJs(callBackJson);
    }

    /**
     * Refetches only the badges that toolbar setup switched on.
     */
    @Override
    public void toRefreshToolbarMsgNum() {
        if (isMsgShow) {
            xzModel.queryUnReadMessageNum(new MyMsgObserver());
        }
        if (isShopCarShow) {
            xzModel.queryShopCartGoodsNum(new MyGoodsObserver());
        }
    }

    /**
     * The model decides how the page is shown and emits a filter type. HTML data is loaded into
     * the WebView; the browser type opens pageUrl externally and drops the loading dialog. For
     * every emitted type the toolbar layout style is then applied with the model's background
     * colour. Errors are ignored.
     */
    @Override
    public void onParsingPageUrl() {
        xzModel.parsingPagUrl(new Observer<PageWebFilterType>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(PageWebFilterType webFilterType) {
                if (webFilterType == PAGE_WEB_LOAD_HTML) {
                    xzPageWebView.webViewLoadHtmlData(xzModel.backPageHtmlData());
                } else if (webFilterType == PAGE_WEB_TO_BROWSER) {
                    xzPageWebView.xzAction_gotoBrowser(pageUrl);
                    xzPageWebView.dismissLoadingDialog();
                }
                xzPageWebView.setToolBarLayStyle(true, xzModel.backToolBarBackgroundColor());
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * CommonUtils.addContact takes the phone before the name, the reverse of this method's
     * parameters.
     */
    @Override
    public void addContact(String name, String phone) {
        CommonUtils.addContact(xzActivity, phone, name);
    }

    @Override
    public void action_currentPosition() {
    }

    @Override
    public void action_editAddress(JSONObject data) {
    }

    /**
     * Receives the unread count from the model and shows it only while isMsgShow is set. Errors
     * leave the badge unchanged.
     */
    private class MyMsgObserver implements Observer<Integer> {

        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(Integer unreadCount) {
            if (isMsgShow) {
                xzPageWebView.setMessageNumber(unreadCount);
            }
        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    }

    /**
     * Receives the cart item count from the model and shows it only while isShopCarShow is set.
     * Errors leave the badge unchanged.
     */
    private class MyGoodsObserver implements Observer<Integer> {

        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(Integer goodsCount) {
            if (isShopCarShow) {
                xzPageWebView.setShopCartNumber(goodsCount);
            }
        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    }

    /**
     * Handler passed to initBridge. It only logs what it receives; page actions are handled by the
     * xzBridge handler.
     */
    public class UserServerHandler implements WebViewJavascriptBridge.WVJBHandler {
        @Override
        public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback responseCallback) {
            LogUtils.i("PageWebPresenterLog", "UserServerHandler收到消息:" + data);
        }
    }

    /**
     * EventBus payload. The first constructor carries a count and a type, the second an inner
     * action and a tag; fields a constructor does not set keep their defaults.
     */
    protected class AppCallJsModel {
        String action;
        String data;
        int num;
        String type;

        String dataAction = null;
        String tag;

        public AppCallJsModel(String action, String data, int num, String type) {
            this.action = action;
            this.data = data;
            this.num = num;
            this.type = type;
        }

        public AppCallJsModel(String action, String dataAction, String data, String tag) {
            this.action = action;
            this.dataAction = dataAction;
            this.data = data;
            this.tag = tag;
        }
    }

    /**
     * Lifecycle source bound into Rx chains such as the one in action_saveImg. It is set in the
     * constructor.
     */
    LifecycleProvider<FragmentEvent> provider;

    /**
     * EventBus event carrying the tag of the fragment that asked other pages to refresh.
     */
    public class SignPageRefresh {
        private String tag;
        public SignPageRefresh(String tag) {
            this.tag = tag;
        }

        public String getFragTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }
    }
}
