package com.belrimex.www.fragpageweb;

/**
 * Shared codes passed between View, Presenter and Model: toolbar slot actions, how the page
 * content is loaded, and which payment route to take.
 */
public enum PageWebFilterType {
    //    set toolBar
    /*左按钮功能*/
    PAGE_WEB_LEFT_ICON,
    /*右按钮功能*/
    PAGE_WEB_RIGHT_ICON,
    /*左边按鈕*/
    PAGE_WEB_LEFT_TEXT,
    /*右边按鈕*/
    PAGE_WEB_RIGHT_TEXT,
    /*左边本地分享*/
    PAGE_WEB_LEFT_SHARE_JS,
    /*右边本地分享*/
    PAGE_WEB_RIGHT_SHARE_JS,
    /*左边返回配置*/
    PAGE_WEB_LEFT_BACK,
    /*右边返回配置*/
    PAGE_WEB_RIGHT_BACK,
    /*左边回首页*/
    PAGE_WEB_LEFT_BACK_HOME,
    /*右边回首页*/
    PAGE_WEB_RIGHT_BACK_HOME,
    /*左边消息提示*/
    PAGE_WEB_LEFT,
    /*右边消息提示*/
    PAGE_WEB_RIGHT,

    /*blank =1*/
    PAGE_WEB_TO_BROWSER,
    /*加载html 代码*/
    PAGE_WEB_LOAD_HTML,
    /*加载外链url*/
    PAGE_WEB_NETWORK_HTML,



    /*微信支付*/
    PAGE_WEB_PAY_WX_PAY,
    /*支付宝支付*/
    PAGE_WEB_PAY_ALIPAY,

    PAGE_WEB_PAY_UNION_PAY,

}
