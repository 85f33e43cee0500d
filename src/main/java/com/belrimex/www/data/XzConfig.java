package com.belrimex.www.data;

import com.belrimex.www.fragpageweb.WebViewJavascriptBridge;
import com.belrimex.www.utils.LogUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 全局配置：站点域名与地址、运行中由服务端下发的设置、H5 的 JS 回调。
 */
public class XzConfig {

    /** 根域名（cookie 默认域） */
    public static final String DOMAIN = "app.sitehost.example";
    /** 站点地址，H5 页面在 BASE_URL + "/p/..." */
    public static final String BASE_URL = "http://www." + DOMAIN;
    /**
     * Same value as BASE_URL.
     */
    public static final String commentHttp = BASE_URL;
    /** 站点页面前缀，应用内替换为 /pages */
    public static final String replaceHttp = commentHttp + "/p";
    /** 子应用域名后缀：http://{type}.app.sitehost.example */
    public static final String APP_HOST = "." + DOMAIN;
    /** 站点主机（无协议）：站内页面与上传接口所在 */
    public static final String HOST = "www" + APP_HOST;
    /** 相对图片路径的前缀 */
    public static final String IMAGEHEAND = "http://img" + APP_HOST + "/";

    /** 站点地址，启动时由 secondDomain / customDomain 改写 */
    public static String baseUrl = BASE_URL;
    /** 应用自己的域名，其余链接用外部浏览器打开；启动时加入 secondDomain 与 customDomain */
    public static List<String> domainList = new CopyOnWriteArrayList<>(new String[]{DOMAIN});
    /** 七牛 CDN 前缀，由服务端下发 */
    public static String xzQiNiuUrl = "";
    /** 友盟 AppKey（此处为替身值，正式包换成应用自己的 Key）与推送 Secret；预初始化在联网之前，故写在本地 */
    public static String UMAppKey = "belrimex-stub-umeng-appkey";
    /**
     * Empty until set, since it is not needed before going online.
     */
    public static String UmPushSecret = "";

    /** 最近一次 navigateTo 的地址 */
    public static String NAVIGATE_TO_URL = "";

    /** xzBridge 最近一次调用的 JS 回调 */
    public static WebViewJavascriptBridge.WVJBResponseCallback localJsCallback;
    /** publishVideo 调用的 JS 回调 */
    public static WebViewJavascriptBridge.WVJBResponseCallback localJsCallback_video;

    /**
     * Starts true until setDebugMode is called.
     */
    private static boolean debugMode = true;

    public static void setDebugMode(boolean isDebug) {
        debugMode = isDebug;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * 把结果回传给 H5 最近一次 xzBridge 调用的回调
     */
    public static void myJsCallBack(String json) {
        // Copied into a local, so a concurrent reset between the check and the call cannot give a
        // null.
        WebViewJavascriptBridge.WVJBResponseCallback callback = localJsCallback;
        if (callback == null) {
            LogUtils.e("XzConfig", "myJsCallBack without a JS callback: " + json);
            return;
        }
        // The callback is not cleared, so a second call answers the same H5 request again.
        callback.callback(json);
    }
}
