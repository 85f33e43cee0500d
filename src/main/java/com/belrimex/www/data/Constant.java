/*
 * Gathers fixed keys and codes used across screens, plus a few mutable static fields that serve as
 * process-wide shared state without any synchronization.
 */
package com.belrimex.www.data;

/**
 * 常量：Intent/Bundle 键、SharedPreferences 键、请求码与结果码，以及运行中共享的状态。
 */
public class Constant {

    /** 应用包名，FileProvider 的 authority 为 commonPackageName + ".fileprovider" */
    public static final String commonPackageName = "com.belrimex.www";

    /** 请求头 from 的取值 */
    public static final String deviceFrom = "android";
    /** 设备类型：getAppSdk 的 type，上传接口的 from */
    public static final String deviceType = "androidphone";

    /** 推送设备号，登录时作为 channel 上报；推送注册成功后写入 */
    public static String DEVICE_TOKEN = "";

    /** H5 静态资源解压目录，启动时设置 */
    public static String ZIP_BASE_PATH;
    /** 默认标题栏颜色，启动时由 statusBar.backgroundColor 覆盖 */
    public static String topBarColor = "#FFFFFF";
    /** 当前显示的底部菜单 fragment 的 tag */
    public static String menuTag;
    /** 弹窗式页面（dialogBridge）的标记与其 JS 数据 */
    public static boolean IS_DIALOG_BRIDGE = false;
    /**
     * These three fields form the dialog page's shared state; dialogBridgeStr starts as "{}", an
     * empty JSON object, rather than an empty string.
     */
    public static boolean IS_DIALOG_BRIDGE_REFRESH = false;
    public static String dialogBridgeStr = "{}";

    /* SharedPreferences 键 */
    public static final String INSTALL_NOT_FIRST = "install_not_first";
    public static final String MANIFEST_COMPLETE = "manifest_complete";
    public static final String APP_VERSION_CODE = "app_version_code";
    public static final String LOGIN_WEBSITE_UID = "login_website_uid";
    public static final String CLIENT_KEY = "clientKey";
    public static final String UID = "uid";

    /* Intent / Bundle 键 */
    public static final String XZ_PAGE_BUNDLE = "xz_page_bundle";
    /**
     * Bundle keys are plain strings; sender and receiver must use the same constant, since a
     * mismatched key just yields null from the Bundle.
     */
    public static final String XZ_BUNDLE = "xz_bundle";
    public static final String XZ_BUNDLE_IMAGE = "xz_bundle_image";
    public static final String XZ_FROM_ADVERT = "xz_from_advert";
    public static final String PAGE_URL = "page_url";
    public static final String REQUEST_DATA = "request_data";

    /* 请求码与结果码 */
    public static final int XZ_REQUEST_CODE = 1000;
    /**
     * Every request and result code in this block has a distinct value between 1000 and 1015, so
     * one onActivityResult can tell them apart.
     */
    public static final int XZ_RESULT_CODE_REFRESH = 1001;
    public static final int XZ_RESULT_CODE_BACK_MAIN = 1002;
    public static final int XZ_RESULT_CODE_BACK_CURRENT_PAGE = 1003;
    public static final int REQUEST_INSTALL_APK = 1004;
    /**
     * City selection, QR scan and bar code scan start a second range at 1010, leaving 1005 to 1009
     * unused.
     */
    public static final int SELECT_CITY_REQUEST = 1010;
    public static final int SELECT_CITY_RESULT = 1011;
    public static final int SCAN_QR_REQUEST = 1012;
    public static final int SCAN_QR_RESULT = 1013;
    public static final int REQUEST_SCAN_BarCode = 1014;
    /** 地址编辑页返回的结果码，结果带 AppCallJs */
    public static final int requestAddressCode = 1015;
}
