/*
 * Robolectric tests for the market page's pay, share, social-login and mini-program bridge
 * actions, and for the WeChat entry activities. Each test launches main and keeps the market tab's
 * view, and checks the callback answer found in that view's scripts, the toasts, the intents
 * recorded in app.external and the share or profile recorded by UMShareAPI. WeChat's presence is
 * set up by installWeChat, which installs a package with the signature and metadata the OpenSDK
 * reads and registers a provider that records its queries. WeChat's replies arrive by starting our
 * entry activities with an intent built from a BaseResp.
 */
package com.belrimex.www;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.belrimex.www.actmain.MainActivity;
import com.belrimex.www.data.XzConfig;
import com.belrimex.www.wxapi.WXEntryActivity;
import com.belrimex.www.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMMin;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pay, aliPay, weixinPay, WeChat's pay result, share, weixinLogin/socialLogin, openWxApp, WXEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class PayShareTest {
    /**
     * Order template: the first %s is paytype and the second the order number, so format(ORDER,
     * "alipay", "A1001") gives an Alipay order for 12.50.
     */
    private static final String ORDER = "{\"reamount\":\"12.50\",\"resources\":\"goods-g6001\",\"paytype\":\"%s\","
            + "\"orderNum\":\"%s\",\"type\":\"shop\",\"typeUrl\":\"payapi.appPay\"}";
    /**
     * The exact unpaid answer text, compared character for character with its spacing and key
     * names as written.
     */
    private static final String UNPAID = "{\"data\":{\"payresult\":\"fail\"},\"success\":false, \"errorMassage\":\"\"}";

    /**
     * JUnit builds a new test instance per test method, so each test gets its own driver.
     */
    private final AppDriver app = new AppDriver();
    private View page;

    @Before
    public void marketPage() {
        // Shares and profiles recorded by earlier tests are cleared before the app launches, and
        // again after each test.
        UMShareAPI.reset();
        page = app.tab(app.launchMain(), "市场").getView();
    }

    @After
    public void resetUmeng() {
        UMShareAPI.reset();
    }

    @Test
    public void payByAlipayPostsTheOrderAndThePageGetsUnpaid() {
        // Robolectric's clock starts near 0, so the served SDK answers at once with its "repeated request" status.
        List<String> scripts = app.bridge(page, "pay", String.format(ORDER, "alipay", "A1001"));
        assertEquals(UNPAID, AppDriver.answer(scripts));
        assertTrue(ShadowToast.showedToast("重复请求"));
    }

    @Test
    public void payByWeixinWithoutWeChatToastsAndLeavesThePageWaiting() {
        // Without WeChat installed there is a toast, no answer for the page and no outside intent,
        // so the page's callback is left unanswered.
        List<String> scripts = app.bridge(page, "pay", String.format(ORDER, "weixin", "W1001"));
        assertTrue(ShadowToast.showedToast("无法完成支付，请检查微信是否安装或升级至5.0以上！"));
        assertNull(AppDriver.answer(scripts));
        assertTrue(app.external.isEmpty());
    }

    @Test
    public void payByWeixinHandsTheServersOrderToWeChatAndItsResultReachesThePage() {
        // The pay intent goes to WeChat's package with the server's order in payreq extras: fixed
        // appid, partner id and package value, a prepay id starting with wx and a 32-character
        // sign.
        installWeChat();
        app.bridge(page, "pay", String.format(ORDER, "weixin", "W1002"));
        Bundle req = app.external.get(0).getExtras();
        assertEquals("com.tencent.mm", app.external.get(0).getComponent().getPackageName());
        assertEquals("wx-stub-appid", req.getString("_wxapi_payreq_appid"));
        assertEquals("1900000109", req.getString("_wxapi_payreq_partnerid"));
        assertEquals("Sign=WXPay", req.getString("_wxapi_payreq_packagevalue"));
        assertTrue(req.getString("_wxapi_payreq_prepayid").startsWith("wx"));
        assertEquals(32, req.getString("_wxapi_payreq_sign").length());

        // errCode 0 gives the success answer, and the pay entry activity closes back to
        // MainActivity.
        assertEquals("{\"data\": {\"payresult\":\"success\"},\"success\":true, \"errorMassage\":\"\"}", wechatAnswers(0));
        assertTrue(app.current() instanceof MainActivity);
        // A second order that the user cancels gives the unpaid answer.
        app.bridge(page, "pay", String.format(ORDER, "weixin", "W1003"));
        assertEquals(UNPAID, wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL));
    }

    @Test
    public void aliPayAndWeixinPayTakeThePagesOwnOrder() {
        // aliPay takes the order string from the page as a JSON string and gets the same unpaid
        // answer as pay.
        assertEquals(UNPAID, AppDriver.answer(app.bridge(page, "aliPay", "\"app_id=alipay-stub-appid&out_trade_no=A2001&sign=x\"")));
        installWeChat();
        // Each field of the page's order is copied into the matching payreq extra unchanged.
        app.bridge(page, "weixinPay", "{\"partnerid\":\"p1\",\"prepayid\":\"wx777\",\"noncestr\":\"n1\",\"package\":\"Sign=WXPay\","
                + "\"sign\":\"S1\",\"timestamp\":\"1700000000\"}");
        Bundle req = app.external.get(0).getExtras();
        assertEquals("wx777", req.getString("_wxapi_payreq_prepayid"));
        assertEquals("p1", req.getString("_wxapi_payreq_partnerid"));
        assertEquals("n1", req.getString("_wxapi_payreq_noncestr"));
        assertEquals("S1", req.getString("_wxapi_payreq_sign"));
        assertEquals("1700000000", req.getString("_wxapi_payreq_timestamp"));
    }

    @Test
    public void shareCopiesTheLinkOrHandsItToEachPlatform() {
        // A copy share puts the URL on the clipboard with a toast and never reaches the share API.
        app.bridge(page, "share", "{\"type\":\"copy\",\"url\":\"http://www.app.sitehost.example/p/x\"}");
        assertEquals("http://www.app.sitehost.example/p/x", AppDriver.clipboard());
        assertTrue(ShadowToast.showedToast("已复制"));
        assertNull(UMShareAPI.getLastShare());

        // The two arrays pair by index, so type i must yield platform i and the link ending in m
        // plus i.
        String[] types = {"qq", "qqZone", "weibo", "weixin", "moments"};
        SHARE_MEDIA[] platforms = {SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE};
        for (int i = 0; i < types.length; i++) {
            app.bridge(page, "share", "{\"type\":\"" + types[i] + "\",\"title\":\"周末市集\",\"content\":\"欢迎来逛\","
                    + "\"img\":\"http://img.app.sitehost.example/s.png\",\"url\":\"http://www.app.sitehost.example/p/m" + i + "\"}");
            ShareAction share = UMShareAPI.getLastShare();
            assertEquals(platforms[i], share.getPlatform());
            assertEquals("http://www.app.sitehost.example/p/m" + i, share.getMedia().toUrl());
            assertEquals("周末市集", share.getMedia().getTitle());
            assertEquals("欢迎来逛", share.getMedia().getDescription());
            assertEquals("http://img.app.sitehost.example/s.png", share.getMedia().getThumbImage().toUrl());
        }
    }

    @Test
    public void shareToWeixinAsAMiniProgramCardWithTheSiteAsDefaultLink() {
        // shareType 1 with a wxid and pagePath becomes a mini-program card; with no url given, its
        // link is XzConfig.commentHttp.
        app.bridge(page, "share", "{\"type\":\"weixin\",\"shareType\":1,\"wxid\":\"gh_0a1b2c\",\"pagePath\":\"pages/shop/index?id=s2001\","
                + "\"title\":\"张三的小店\"}");
        ShareAction share = UMShareAPI.getLastShare();
        assertEquals(SHARE_MEDIA.WEIXIN, share.getPlatform());
        UMMin card = (UMMin) share.getMedia();
        assertEquals("gh_0a1b2c", card.getUserName());
        assertEquals("pages/shop/index?id=s2001", card.getPath());
        assertEquals(XzConfig.commentHttp, card.toUrl());
        assertEquals("张三的小店", card.getTitle());
    }

    @Test
    public void weixinLoginGivesThePageTheWeChatProfileOnceWeChatHasOne() {
        // With no WeChat profile recorded, weixinLogin gives the page no answer.
        assertNull(AppDriver.answer(app.bridge(page, "weixinLogin", "{}")));

        // The profile's name, iconurl, openid and unionid come back as nickName, avatarUrl, openId
        // and unionid.
        Map<String, String> profile = new HashMap<>();
        profile.put("name", "张三");
        profile.put("openid", "o-wx-1");
        profile.put("unionid", "u-wx-1");
        profile.put("iconurl", "http://img.app.sitehost.example/a.png");
        UMShareAPI.setPlatformInfo(SHARE_MEDIA.WEIXIN, profile);
        JSONObject got = AppDriver.json(AppDriver.answer(app.bridge(page, "weixinLogin", "{}")));
        JSONObject data = got.optJSONObject("data");
        assertEquals("张三", data.optJSONObject("userInfo").optString("nickName"));
        assertEquals("http://img.app.sitehost.example/a.png", data.optJSONObject("userInfo").optString("avatarUrl"));
        assertEquals("o-wx-1", data.optString("openId"));
        assertEquals("u-wx-1", data.optString("unionid"));
        assertTrue(got.optBoolean("success"));
    }

    @Test
    public void socialLoginReadsEachPlatformsFieldsAlsoWhenSignedIn() {
        // QQ's screen_name, profile_image_url and openid fill the answer; Weibo's id becomes
        // openId.
        Map<String, String> qq = new HashMap<>();
        qq.put("screen_name", "李四");
        qq.put("openid", "o-qq-2");
        qq.put("profile_image_url", "http://img.app.sitehost.example/q.png");
        UMShareAPI.setPlatformInfo(SHARE_MEDIA.QQ, qq);
        Map<String, String> weibo = new HashMap<>();
        weibo.put("screen_name", "王五");
        weibo.put("id", "wb-3");
        weibo.put("profile_image_url", "http://img.app.sitehost.example/w.png");
        UMShareAPI.setPlatformInfo(SHARE_MEDIA.SINA, weibo);

        JSONObject data = AppDriver.json(AppDriver.answer(app.bridge(page, "socialLogin", "{\"type\":\"qq\"}"))).optJSONObject("data");
        assertEquals("李四", data.optJSONObject("userInfo").optString("nickName"));
        assertEquals("http://img.app.sitehost.example/q.png", data.optJSONObject("userInfo").optString("avatarUrl"));
        assertEquals("o-qq-2", data.optString("openId"));
        // The QQ answer has no unionid key at all, not even an empty one.
        assertFalse(data.has("unionid"));
        data = AppDriver.json(AppDriver.answer(app.bridge(page, "socialLogin", "{\"type\":\"weibo\"}"))).optJSONObject("data");
        assertEquals("王五", data.optJSONObject("userInfo").optString("nickName"));
        assertEquals("wb-3", data.optString("openId"));

        // Asking QQ a second time, now signed in, still returns the same openId.
        data = AppDriver.json(AppDriver.answer(app.bridge(page, "socialLogin", "{\"type\":\"qq\"}"))).optJSONObject("data");
        assertEquals("o-qq-2", data.optString("openId"));
    }

    @Test
    public void openWxAppLaunchesThePagesMiniProgramInWeChat() {
        installWeChat();
        // The mini program is launched by querying WeChat's provider with the app id, the wxid,
        // the path and two further arguments, recorded here as one string.
        app.bridge(page, "openWxApp", "{\"wxid\":\"gh_0a1b2c\",\"url\":\"pages/shop/index?id=s2001\"}");
        assertTrue(WeChatProvider.queries.contains(
                "content://com.tencent.mm.sdk.comm.provider/launchWXMiniprogram [wx-stub-appid, gh_0a1b2c, pages/shop/index?id=s2001, 0, ]"));
    }

    @Test
    public void wxEntryActivityTakesWeChatsSignInAnswerAndCloses() {
        // A sign-in answer carrying only a code makes WXEntryActivity close, leaving MainActivity
        // current.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "auth-code-1";
        app.start(fromWeChat(WXEntryActivity.class, resp));
        assertTrue(app.current() instanceof MainActivity);
    }

    // ---- WeChat's part: the app installed with the signature the OpenSDK checks, its provider, and its answers ----

    private static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b3009060355040613023836"
            + "31123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c"
            + "54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a30380603"
            + "55040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e74204365"
            + "6e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d343130313131313433"
            + "3933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713"
            + "085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e292043"
            + "6f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f752052657365617263"
            + "6820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a"
            + "864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d6"
            + "0cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8ba"
            + "d12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e9302"
            + "03010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce5458"
            + "42d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9"
            + "d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b8914"
            + "99";

    /**
     * Records each query as the URI followed by its arguments and returns no cursor; the list is
     * static, so installWeChat empties it.
     */
    public static class WeChatProvider extends AppDriver.Provider {
        static final List<String> queries = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Arrays.toString gives the "[a, b, ...]" form the mini-program check matches.
            queries.add(uri + " " + Arrays.toString(args));
            return null;
        }
    }

    private static void installWeChat() {
        // The OpenSDK version and pay entry class are put in the package's metadata, next to the
        // signature built from WECHAT_CERT.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature(WECHAT_CERT)};
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = wechat.packageName;
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.SDK_INT);
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        // Queries from earlier tests are dropped before the provider is registered under WeChat's
        // authority.
        WeChatProvider.queries.clear();
        Robolectric.setupContentProvider(WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");
    }

    /** WeChat's answer to an entry activity of ours, in the form the OpenSDK's handleIntent reads. */
    private static Intent fromWeChat(Class<? extends Activity> entry, BaseResp resp) {
        Bundle bundle = new Bundle();
        // toBundle writes the response's own fields; the extras then add the token key, the SDK
        // version and WeChat as the sending package.
        resp.toBundle(bundle);
        return new Intent().setClassName(RuntimeEnvironment.getApplication(), entry.getName()).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null, Build.SDK_INT, "com.tencent.mm"));
    }

    /** WeChat answers the pay request with errCode; returns what the page's callback then gets. */
    private String wechatAnswers(int errCode) {
        // Scripts run before the entry activity starts are skipped, so the returned answer is the
        // one the pay result produced, or null if none came.
        int before = AppDriver.scripts(page).size();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        app.start(fromWeChat(WXPayEntryActivity.class, resp));
        return AppDriver.answer(AppDriver.scripts(page, before));
    }
}
