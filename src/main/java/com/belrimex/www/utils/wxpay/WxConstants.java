package com.belrimex.www.utils.wxpay;

/**
 * 微信支付的 AppID 与 API 密钥，由服务端（apppack/getAppSdk）下发后写入
 */
public class WxConstants {
    /**
     * These are mutable statics set while the app runs. WXPayUtil reads them, so they must be set
     * before it is used.
     */
    public static String APP_ID = "";
    public static String API_KEY = "";
}
