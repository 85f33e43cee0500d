/*
 * Declares the three roles of a web-page screen split into view, presenter and model. View drives
 * the WebView, toolbar, swipe refresh and page navigation; Presenter takes requests from page
 * scripts as action_* methods whose payloads arrive as JSONObject; Model does the parsing, network
 * queries, login, sharing and payment work. Results from Model come back asynchronously through
 * RxJava emitters and observers typed with PageWebFilterType, Integer or Boolean, or through
 * Consumer<Boolean> flags, rather than as return values. View.initBridge takes the presenter's
 * nested UserServerHandler type, which ties these interfaces to PageWebPresenter.
 */
package com.belrimex.www.fragpageweb;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.smtt.sdk.WebView;
import com.belrimex.www.BasePresenter;
import com.belrimex.www.BaseView;
import com.belrimex.www.PermissionGrantListener;
import com.belrimex.www.data.modelBean.HtmlDataBean;
import com.belrimex.www.data.modelBean.XzPayBean;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.functions.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only a namespace for the nested View, Presenter and Model interfaces; it declares no members of
 * its own.
 */
public interface PageWebContract {
    /**
     * 固定的状态
     * '_onPageHide', '_onPageShow', '_onPageReady', '_onBackPress', '_handleMsgFromApp'
     */
    interface View extends BaseView {
        /*webview加载html数据*/
        void webViewLoadHtmlData(HtmlDataBean pageCache);

        /*初始化webview*/
        void initWebView();

        /**
         * Takes a handler of the presenter's own nested type and returns a
         * WebViewJavascriptBridge, so the bridge is built by the view but fed by the presenter.
         */
        WebViewJavascriptBridge  initBridge(PageWebPresenter.UserServerHandler userServerHandler);

        void showLoadingDialog();

        void dismissLoadingDialog();

        void webViewOnResume();

        void setFragmentTitle(String title);

        /*desc:设置toolbar的样式*/
        void setToolBarLayStyle(Boolean isReal, String bgColor);

        void defaultBackButton(String message);

        void defaultRight( String message);

        void defaultRightTextColor( String message);

        void defaultBg(String message);

        void setToolBarMsgNum();

        void initToolBarLeft(boolean isShow);

        void initToolBarMiddleTitle(String title, String color);

        void initToolBarMiddleSearch( String hintMsg, String fillColor);

        /**
         * itemType, a PageWebFilterType, picks the toolbar slot the text goes to; the same enum is
         * reused below to tell click listeners which slot fired.
         */
        void displayTextOnToolBar(String title, String color, PageWebFilterType itemType);

        void loadImageOnToolBar(String url,  PageWebFilterType itemType);

        /**
         * 点击按钮
         * @param itemType 类型
         * @param callJs 需要通知js的值 buttonId
         */
        void onToolBarClickEvent(PageWebFilterType itemType, String callJs);
        /**
         * 点击ToolBar
         * PAGE_WEB_LEFT_SHARE_JS 左边本地分享
         * PAGE_WEB_RIGHT_SHARE_JS 右边本地分享
         * PAGE_WEB_LEFT_BACK 左边返回配置
         * PAGE_WEB_RIGHT_BACK 右边返回配置
         */
        void onToolBarBackButtonListener(PageWebFilterType itemType, String callJs);

        /**
         * 点击消息提醒
         * @param itemType 类型
         * @param javaCallJs 需要通知js的值 buttonId
         */
        void onToolBarMessageListener(PageWebFilterType itemType, String javaCallJs);

        void onToolBarShopCartListener(PageWebFilterType itemType, String javaCallJs);

        void setMessageNumber(int number);

        void setShopCartNumber(int number);
        /**
         * 下拉刷新
         */
        void setSwipeRefreshStyle();

        /**
         * Boxed Boolean again, so a null argument is possible and has to be handled by the
         * implementation.
         */
        void setStateSwipeRefresh(Boolean toChange);
        /**
         * desc:添加返回的视图
         */
        void onBackMainPageListener(PageWebFilterType leftbackHome, int position);

        void setLeftText(String message);

        void setToolBar();


        void xzAction_gotoBrowser(String url);

        void xzAction_back();

        void xzAction_backAndRefresh();

        /**
         * pageNum is a count of pages, passed as an int with no range enforced by this interface.
         */
        void xzAction_removeUpperPage( int pageNum);

        /*保存的pageurl*/
        String backFragmentTag();

        /**
         * Three date and time selectors coexist: one takes epoch-style Long values and one takes
         * the raw JSONObject from the script, so callers choose by argument type.
         */
        void xzAction_timeSelect( Long longDate);

        void xzAction_dateSelect( JSONObject params);

        void xzAction_dateSelect(Long longDate);

        void xzAction_areaSecondarySelect();

        void xzAction_areaSelect();

        void xzAction_href(String url, String type);

        void xzAction_IntentMap(Bundle bundle);

        void xzAction_fancySelect(String initInfo);

        void xzAction_closeSpecifiedPage(int page);

        /**
         * The grant result is reported asynchronously through the listener; the method itself
         * returns nothing.
         */
        void xzAction_permissions(String[] permission, PermissionGrantListener listener);

        void xzAction_backMain(int index);

        void xzAction_backDelta(int page);

        void setProjectGuide();
    }


    /*
   * desc:执行操作页面
   * */
    interface Presenter extends BasePresenter {

        /**
         * Presenter methods are all void, so any effect on the page goes through the View or
         * through bridge callbacks.
         */
        void initToolbarData();

        /*注册服务 js调用java*/
        void registerHandle();

        /*传递cookie到js*/
        void AppCallJs();

        /*加载bridge.js*/
        void loadBridgeJs(WebView webView);

        void setToolBarRight();

        void setToolBarLeft();

        void setToolBarMiddle();

        //退出登录用
        void action_userSignOut(String pageUrlBase);

        //应用进前后台回调
        void pageHide();

        void pageShow();

        //添加cookie
        void addContact(String name, String value);

        void action_pageReady();

        void toRefreshToolbarMsgNum();

        void onParsingPageUrl();

        //登录用
        void action_userSignIn(String pageUrlBase);

        //js调用微信登录
        void action_weixinLogin();

        /*js调用java函数*/
        void appCallJs(String data);

        void action_upload(JSONObject data);

        void action_copy(JSONObject data);

        /*唤起支付宝软键盘支付或者选择支付方式 callbackId*/
        void action_pay(JSONObject data);

        void action_share(JSONObject data);

        void action_back(JSONObject data);

        void action_reload();

        /*删除缓存*/
        void action_clearCache();

        void action_timeSelect(JSONObject data);

        void action_dateSelect(JSONObject data);

        void action_areaSecondarySelect();

        void action_areaSelect();

        void action_href(JSONObject data);

        void action_navigateTo(JSONObject data);

        void action_gotoBrowser(JSONObject data);

        void action_backToHome(JSONObject data);

        void action_closePrevPage(JSONObject data);

        void action_closeAllPages();

        void action_cookie(JSONObject data);

        void action_socialLogin(JSONObject data);

        void action_setNavigationBarTitle(JSONObject data);

        /**
         * The reply to the script goes through responseCallback; when it comes from
         * WebViewJavascriptBridge it is null if the script sent no callbackId, so implementations
         * must tolerate null.
         */
        void action_rpc(JSONObject data, WebViewJavascriptBridge.WVJBResponseCallback responseCallback);

        void action_backAndRefresh();

        void action_fancySelect(JSONObject data);

        void action_showMap(JSONObject data);

        void action_currentPosition();

        void action_audioPlayer(JSONObject data);

        void action_videoPlayer(JSONObject data);

        void action_noticeMsg_addNumber(JSONObject data);

        void action_noticeMsg_number(JSONObject data);

        void action_editAddress(JSONObject data);

        void action_saveImg(JSONObject data);

        /**
         * Declares JSONException, so callers must catch it, unlike the other action_* methods that
         * take a JSONObject.
         */
        void action_userLogoOut(boolean isLogin, JSONObject data, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) throws JSONException;

        void action_showActionSheet(JSONObject data);

        void action_showModal(JSONObject data);

        void action_fileViews(JSONObject data);

        /**
         * Mirrors the Android onActivityResult arguments so the view can forward results of
         * screens it started.
         */
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }


    /**
     * Model methods mostly return void and push outcomes into the supplied emitter, observer or
     * consumer; the back* getters return values the model already holds.
     */
    interface Model {

        String getJsonData(String data);

        JSONObject backToolBarRight();

        String backToolBarTitleContent();

        String backToolBarTitleColor();

        JSONObject backToolBarLeft();

        JSONObject backToolBarMiddle();

        String backToolBarBackgroundColor();

        /**
         * Outcomes are delivered as PageWebFilterType values into the emitter, so the subscriber
         * learns which kind of page load to perform.
         */
        void loadHtmlData(ObservableEmitter<PageWebFilterType> emitter);

        HtmlDataBean backPageHtmlData();

        Boolean backEnablePullDownRefresh();

        String backUrlCookieDomain();

        void action_aliPay(String callbackId);

        void action_weixinPay(JSONObject data);

        void action_uploadFile(String uploadFileUrl, String callbackId, String fileKey);

        void parsingDataToCookie(JSONObject data);

        //纯页面解析
        void parsingPageHtmlData(ObservableEmitter<PageWebFilterType> emitter);

        //纯网络解析
        void queryHtmlDataByPageUrl(ObservableEmitter<PageWebFilterType> emitter);


        /**
         * Unlike the two methods above, this one takes an Observer rather than an
         * ObservableEmitter, so it reports through onNext, onError and onComplete directly.
         */
        void parsingPagUrl(Observer<PageWebFilterType> emitter);

        /**
         * Both counts arrive as Integer values through an observer, to be handed to
         * setShopCartNumber or setMessageNumber on the view.
         */
        void queryShopCartGoodsNum(Observer<Integer> messageNumber);

        void queryUnReadMessageNum(Observer<Integer> observer);//消息

        void toParsingSocialLogin(JSONObject data);

        void toWeiXinLogin();

        void toParsingShareData(JSONObject data);

        void toWxPay();

        void toAliPay();

        String toolBarRightContent();

        String toolBarRighttextColor();

        String toolBarRightbgColor();

        /**
         * Gives two outlets: the script's reply through responseCallback and a Boolean success
         * flag through isSuccess for the caller.
         */
        void toParsingRequest(JSONObject data, WebViewJavascriptBridge.WVJBResponseCallback responseCallback, Consumer<Boolean> isSuccess);

        /**
         * isCookieRemoved reports through a Boolean whether cookies were cleared, separately from
         * the reply sent to the script.
         */
        void toLogoOut(boolean isLogin, JSONObject data, WebViewJavascriptBridge.WVJBResponseCallback jsCallback, Consumer<Boolean> isCookieRemoved);


        /**
         * Completion is signalled through a Boolean observer, so toolbar setup can be chained
         * after the formatting finishes.
         */
        void appToolBarFormat(final Observer<Boolean> isExeFinish);


        /**
         * The payment data comes in as an XzPayBean, and the chosen path comes back as a
         * PageWebFilterType through the observer.
         */
        void query_app_pay(final Observer<PageWebFilterType> emitter, final XzPayBean xzPay);


        void doStartUnionPayPlugin();
    }
}
