/*
 * Robolectric tests for the H5 pages: how a tab page is loaded and what its toolbar does, the
 * bridge's navigation, session, request and asset actions, and PageActivity's stack of page
 * fragments. Native-to-page traffic is read from the scripts each WebView was asked to run. A
 * slice taken from a count saved before an action isolates what that action caused, and the number
 * of injected bridge scripts counts page loads. The main activity is launched lazily by tab(), so
 * the first tab() call in a test creates the driver. Static flags that a test can leave set are
 * cleared after each test.
 */
package com.belrimex.www;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.belrimex.www.actbrowser.CustomBrowserActivity;
import com.belrimex.www.actmain.MainActivity;
import com.belrimex.www.actpage.PageActivity;
import com.belrimex.www.data.Constant;
import com.belrimex.www.fragpageweb.PageWebFragment;
import com.belrimex.www.fragpageweb.WebViewJavascriptBridge;
import com.belrimex.www.zww.WebViewPage;
import com.tencent.qcloud.tim.uikit.TUIKit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import static com.belrimex.www.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The H5 pages: a page's load and toolbar, the bridge's navigation, session and asset actions, PageActivity's stack. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    /**
     * Site root: a route appended to it gives a URL that navigateTo opens inside PageActivity,
     * while other hosts go to the browser.
     */
    static final String SITE = "http://www.app.sitehost.example/p";
    /**
     * A page's pageUrl is "/pages" plus its route, so the route /belrimex/mine/index becomes this
     * value.
     */
    static final String MINE = "/pages/belrimex/mine/index";

    /**
     * app and main stay null until the first tab() call creates them.
     */
    private AppDriver app;
    private MainActivity main;

    @After
    public void clearStatics() {
        // Static fields outlive the activities, so dialogBridge's flag and the IM login are reset
        // after each test to keep them from carrying into the next one.
        Constant.IS_DIALOG_BRIDGE = false;
        TUIKit.unInit();
    }

    @Test
    public void tabPageIsAssembledFromAssetsAndShowsItsToolbar() {
        PageWebFragment page = tab("市场");
        // The tab page is not fetched by URL: its HTML is handed over with loadDataWithBaseURL and
        // the asset base, so relative links such as static/components/noticeBar/noticeBar.css
        // resolve inside the app's assets.
        ShadowWebView.LoadDataWithBaseURL load = shadowOf(AppDriver.webView(page.getView())).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/manifest/", load.baseUrl);
        assertTrue(load.data.startsWith("<!DOCTYPE html>"));
        assertTrue(load.data.contains("农产品"));
        assertTrue(load.data.contains("新品陆续上架"));
        assertTrue(load.data.contains("<link href=\"static/components/noticeBar/noticeBar.css\""));
        // The page's own site address is written into the assembled HTML as url: SITE plus the
        // route.
        assertTrue(load.data.contains("url: \"" + SITE + "/belrimex/market/index\""));
        List<String> texts = AppDriver.texts(page.getView());
        assertTrue(texts.contains("市场"));
        assertTrue(texts.contains("搜索"));
        // A tab page has no back button, only its title and the right-hand search text.
        assertFalse(texts.contains("返回"));
        // Exactly one load so far, so exactly one bridge injection.
        assertEquals(1, bridgeLoads(page));
        // Scripts run before the click are skipped, so only the message the toolbar click produced
        // is checked.
        int before = scripts(page.getView()).size();
        page.rightTextToolBar.performClick();
        assertTrue(messages(scripts(page.getView(), before)).toString().contains("\"action\":\"topBarBtnClick\""));
    }

    @Test
    public void pageIsToldOfPullDownRefreshAndOfShowAndHide() {
        PageWebFragment page = tab("市场");
        int before = scripts(page.getView()).size();
        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // called directly, which runs the same code a pull gesture would.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(page.swipeLay, "mListener");
        pull.onRefresh();
        app.settle();
        // Switching to another tab and back should tell the market page it was hidden, then shown.
        tab("我的");
        tab("市场");
        String told = messages(scripts(page.getView(), before)).toString();
        // The regex fixes the order: pagePullDownRefresh carrying a java_cb_ callback id, then
        // pageHide, then pageShow. The id is pulled out next so the page's reply can be answered
        // against it.
        assertTrue(told, told.matches(".*pagePullDownRefresh.*\"callbackId\":\"java_cb_\\d+\".*pageHide.*pageShow.*"));
        // the page's reply to a native call reaches the callback registered for it
        String id = told.replaceFirst(".*\"callbackId\":\"(java_cb_\\d+)\".*", "$1");
        ((WebViewJavascriptBridge) shadowOf(AppDriver.webView(page.getView())).getJavascriptInterface("_WebViewJavascriptBridge"))
                ._handleMessageFromJs(null, id, "{}", null, null);
        // Both the reload and onShow actions make the native side send pagePullDownRefresh as
        // their first message back.
        assertTrue(messages(app.bridge(page.getView(), "reload", "{}")).get(0).contains("\"action\":\"pagePullDownRefresh\""));
        assertTrue(messages(app.bridge(page.getView(), "onShow", "{}")).get(0).contains("\"action\":\"pagePullDownRefresh\""));
    }

    @Test
    public void subPageShowsBackButtonAndTheTwoNamedPagesHideTheToolbar() {
        // A sub-page opened from the market tab shows a back button and its own title.
        PageActivity act = sub("/belrimex/mine/index");
        List<String> texts = AppDriver.texts(shown(act).getView());
        assertTrue(texts.contains("返回"));
        assertTrue(texts.contains("我的"));
        ((PageWebFragment) shown(act)).backToolBar.performClick();
        app.settle();
        // Pressing the back button finishes the PageActivity.
        assertTrue(act.isFinishing());
        PageActivity union = sub("/union/index/index");
        // The union route keeps the "/pages" prefix in its pageUrl, and its toolbar is hidden.
        assertEquals("/pages/union/index/index", ((PageWebFragment) shown(union)).pageUrl);
        assertEquals(View.GONE, ((PageWebFragment) shown(union)).toolBarLay.getVisibility());
        open(union, "/union/projectList/projectList"); // not bundled: its HTML comes from the site
        // The project list page is checked by its HTML containing the "project list" text.
        assertTrue(shadowOf(AppDriver.webView(shown(union).getView())).getLastLoadDataWithBaseURL().data.contains("项目列表"));
    }

    @Test
    public void navigateToOpensSiteRoutesInPageActivityAndOtherHostsInTheBrowser() {
        PageWebFragment page = tab("市场");
        // A site URL opens PageActivity, whose fragment gets pageUrl MINE; app.back then brings
        // MainActivity back on top.
        app.bridge(page.getView(), "navigateTo", q(SITE + "/belrimex/mine/index"));
        PageActivity act = (PageActivity) app.current();
        assertEquals(MINE, ((PageWebFragment) shown(act)).pageUrl);
        assertTrue(AppDriver.texts(shown(act).getView()).contains("我的"));
        app.back();
        assertTrue(app.current() instanceof MainActivity);

        // This address sits on the site's host but outside the /p root, and navigating to it
        // leaves MainActivity current, with nothing opened.
        app.bridge(page.getView(), "navigateTo", q("http://www.app.sitehost.example/aty_splash"));
        assertTrue(app.current() instanceof MainActivity);
        // A URL on another host opens CustomBrowserActivity, with the address in the
        // Constant.PAGE_URL extra.
        app.bridge(page.getView(), "navigateTo", q("http://news.example.com/a"));
        assertEquals("http://news.example.com/a", browserUrl());
        app.back();
        // openHref always goes to the browser, even for a route that navigateTo would open in
        // PageActivity.
        app.bridge(page.getView(), "openHref", q(SITE + "/belrimex/mine/index"));
        assertEquals(SITE + "/belrimex/mine/index", browserUrl());
    }

    @Test
    public void pageActivityKeepsAStackOfPages() {
        // Stack trace: mine (1 page); the browser covers it; market is still pushed underneath
        // (2); back closes the browser; mine again (3).
        PageActivity act = sub("/belrimex/mine/index");
        app.bridge(shown(act).getView(), "openHref", q("http://news.example.com/a"));
        open(act, "/belrimex/market/index"); // added while the browser covers the stack
        app.back();
        open(act, "/belrimex/mine/index");
        assertEquals(3, pages(act).size());
        // The top WebView is kept so the test can check that popping its page destroys it, leaving
        // 2 pages with market on top.
        WebView top = AppDriver.webView(shown(act).getView());
        app.back();
        assertTrue(shadowOf(top).wasDestroyCalled());
        assertEquals(2, pages(act).size());
        assertEquals("/pages/belrimex/market/index", ((PageWebFragment) shown(act)).pageUrl);
        // Pushing mine gives 3 pages; navigateBack with delta 2 pops two and leaves 1.
        open(act, "/belrimex/mine/index");
        app.bridge(shown(act).getView(), "navigateBack", "{\"delta\":2}");
        assertEquals(1, pages(act).size());
        // Market and mine bring the stack back to 3; closePrevTab, with a bare JSON number 2 as
        // its data, again leaves 1.
        open(act, "/belrimex/market/index");
        open(act, "/belrimex/mine/index");
        app.bridge(shown(act).getView(), "closePrevTab", "2");
        assertEquals(1, pages(act).size());
        // navigateBack from the last page finishes the activity instead of leaving it empty.
        app.bridge(shown(act).getView(), "navigateBack", "{\"delta\":1}");
        assertTrue(act.isFinishing());
    }

    @Test
    public void switchTabAndBackToHomeGoBackToAMainTab() {
        PageWebFragment market = tab("市场");
        app.bridge(market.getView(), "navigateTo", q(SITE + "/belrimex/mine/index"));
        PageActivity act = (PageActivity) app.current();
        // switchTab ends PageActivity with the back-to-main result code and menuTabIndex 3; the
        // default of -2 makes a missing extra fail the check.
        app.bridge(shown(act).getView(), "switchTab", q("/pages/belrimex/client_my/client_my"));
        assertEquals(Constant.XZ_RESULT_CODE_BACK_MAIN, shadowOf(act).getResultCode());
        assertEquals(3, shadowOf(act).getResultIntent().getIntExtra("menuTabIndex", -2));
        assertTrue(app.current() instanceof MainActivity);
        // Main's shown fragment is then the mine tab, whose pageUrl is MINE.
        PageWebFragment mine = shown(main);
        assertEquals(MINE, mine.pageUrl);

        // reLaunch keeps the same tab, while backToHome with selectNumber 1 brings back the very
        // market fragment from the start.
        app.bridge(mine.getView(), "reLaunch", "{}");
        assertEquals(MINE, ((PageWebFragment) shown(main)).pageUrl);
        app.bridge(mine.getView(), "backToHome", "{\"selectNumber\":1}");
        assertEquals(market, shown(main));
    }

    @Test
    public void backAndFreshClosesThePageAndReloadsTheTabBelow() {
        PageWebFragment market = tab("市场");
        app.bridge(market.getView(), "navigateTo", q(SITE + "/belrimex/mine/index"));
        PageActivity act = (PageActivity) app.current();
        // With two pages, the first backAndFresh only pops the top one; the second, from the last
        // page, finishes with the refresh result code and the market tab loads again, so its
        // bridge count goes from 1 to 2.
        open(act, "/belrimex/market/index");
        app.bridge(shown(act).getView(), "backAndFresh", "{}");
        assertEquals(1, pages(act).size());
        app.bridge(shown(act).getView(), "backAndFresh", "{}");
        assertEquals(Constant.XZ_RESULT_CODE_REFRESH, shadowOf(act).getResultCode());
        assertTrue(app.current() instanceof MainActivity);
        assertEquals(2, bridgeLoads(market));
    }

    @Test
    public void reloadOtherPagesReloadsEveryOtherPageIncludingAnUntaggedOne() {
        PageWebFragment mine = tab("我的");
        PageWebFragment market = tab("市场");
        // WebViewPage is started with MINE as its url extra, and its fragment carries no tab tag.
        WebViewPage single = app.start(new Intent(RuntimeEnvironment.getApplication(), WebViewPage.class).putExtra("url", MINE));
        PageWebFragment untagged = shown(single);
        // From market: every other page reloads (mine and the untagged one go to 2) but market
        // itself stays at 1. From the untagged page: market goes to 2 and the sender stays at 2.
        app.bridge(market.getView(), "reloadOtherPages", "{}");
        assertEquals(1, bridgeLoads(market));
        assertEquals(2, bridgeLoads(mine));
        assertEquals(2, bridgeLoads(untagged));
        app.bridge(untagged.getView(), "reloadOtherPages", "{}");
        assertEquals(2, bridgeLoads(market));
        assertEquals(2, bridgeLoads(untagged));
    }

    @Test
    public void dialogBridgeDataComesBackWhenThePageAboveClosesAndDeltaCountsAgainAfter() {
        PageActivity act = sub("/belrimex/mine/index");
        PageWebFragment opener = shown(act);
        // The opener hands over its data with dialogBridge before a page is pushed above it.
        app.bridge(opener.getView(), "dialogBridge", "{\"picked\":\"\"}");
        open(act, "/belrimex/market/index");
        int before = scripts(opener.getView()).size();
        // navigateBack with no delta pops the market page and shows the opener again, which then
        // gets a dialogBridge message echoing its data, with success true and an empty
        // errorMessage.
        app.bridge(shown(act).getView(), "navigateBack", "{}");
        assertEquals(opener, shown(act));
        String back = messages(scripts(opener.getView(), before)).toString();
        assertTrue(back, back.contains("\"action\":\"dialogBridge\",\"data\":{\"picked\":\"\"},\"success\":true,\"errorMessage\":\"\""));

        // After the dialogBridge return, delta 2 from 3 pages still pops two, leaving 1.
        open(act, "/belrimex/market/index");
        open(act, "/belrimex/mine/index");
        app.bridge(shown(act).getView(), "navigateBack", "{\"delta\":2}");
        assertEquals(1, pages(act).size());
    }

    @Test
    public void requestPostsThePageCallWithItsHeadersAndAnswersWithTheServerReply() throws Exception {
        PageWebFragment page = tab("市场");
        // The callback's answer wraps the server's reply, so the tip's content sits three data
        // levels deep.
        JSONObject tips = new JSONObject(call(page, "request", request("/admin/getHomeTips", "")));
        assertEquals("true", tips.getString("success"));
        assertEquals("周末市集开张啦，欢迎来逛！", tips.getJSONObject("data").getJSONObject("data").getJSONObject("data").getString("content"));
        // With no session the server's reply carries code 1001; with ZHANGSAN's session it holds
        // the user's record.
        JSONObject anonymous = new JSONObject(call(page, "request", request("/userapi/info", "")));
        assertEquals(1001, anonymous.getJSONObject("data").getJSONObject("data").getInt("code"));
        JSONObject me = new JSONObject(call(page, "request", request("/userapi/info", ZHANGSAN)));
        assertTrue(me.getJSONObject("data").getJSONObject("data").getJSONObject("data").toString().contains("张三"));
        // A header that also holds an object-valued device field, placed before the session, is
        // still accepted.
        String objectHeader = request("/admin/getHomeTips", "").replace("\"session\"", "\"device\":{\"os\":\"android\"},\"session\"");
        assertEquals("true", new JSONObject(call(page, "request", objectHeader)).getString("success"));
        // A call with a header but no data block answers with the "request failed" error message.
        assertEquals("接口请求失败", new JSONObject(call(page, "request", "{\"header\":" + header("") + "}")).getString("errorMessage"));
    }

    @Test
    public void userLoginRefreshSessionAndUserLogoutSetTheSessionNativeCallsSend() throws Exception {
        PageWebFragment page = tab("我的");
        // tvNot is the unread badge on the main screen, hidden before anyone logs in.
        TextView badge = main.findViewById(R.id.tvNot);
        assertEquals(View.GONE, badge.getVisibility());
        // userLogin answers with the uid from the server and logs TUIKit in as the imData's id;
        // the badge is then polled until it reads 12.
        JSONObject login = new JSONObject(call(page, "userLogin", login(WANGWU, "u1003")));
        assertEquals("u1003", login.getJSONObject("data").getJSONObject("data").getJSONObject("data").getString("uid"));
        assertEquals("u1003", TUIKit.getLoginUser());
        app.waitFor(() -> badge.getText().toString().equals("12"));
        assertEquals("12", badge.getText().toString());

        // refreshSession swaps the session header, and the next readMessage brings the badge to 3,
        // so later native calls use the new session.
        app.bridge(page.getView(), "refreshSession", "{\"header\":" + header(ZHANGSAN) + "}");
        app.bridge(page.getView(), "readMessage", "{}");
        app.waitFor(() -> badge.getText().toString().equals("3"));
        assertEquals("3", badge.getText().toString());

        // Logging out clears TUIKit's user, and readMessage then hides the badge.
        app.bridge(page.getView(), "userLogout", "{}");
        assertNull(TUIKit.getLoginUser());
        app.bridge(page.getView(), "readMessage", "{}");
        app.waitFor(() -> badge.getVisibility() == View.GONE);
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void userLoginWithoutImDataStillRegistersTheChannel() throws Exception {
        PageWebFragment page = tab("我的");
        // An empty imData string still yields the server's uid and the badge count, but no IM
        // login.
        String data = "{\"header\":" + header(ZHANGSAN) + ",\"imData\":\"\"}";
        JSONObject login = new JSONObject(call(page, "userLogin", data));
        assertEquals("u1001", login.getJSONObject("data").getJSONObject("data").getJSONObject("data").getString("uid"));
        assertNull(TUIKit.getLoginUser());
        TextView badge = main.findViewById(R.id.tvNot);
        app.waitFor(() -> badge.getText().toString().equals("3"));
        assertEquals("3", badge.getText().toString());
    }

    @Test
    public void getAndNativeGetAnswerWithTheAssetFileText() throws Exception {
        PageWebFragment page = tab("我的");
        // get and nativeGet take a path relative to the manifest assets folder and answer with the
        // file's full text; a missing file gives an empty data string.
        String file = asset("manifest/pages/belrimex/mine/index.json");
        JSONObject got = new JSONObject(call(page, "get", q("pages/belrimex/mine/index.json")));
        assertEquals(file, got.getString("data"));
        assertEquals("", new JSONObject(call(page, "get", q("pages/none.json"))).getString("data"));
        String nativeGot = call(page, "nativeGet", q("pages/belrimex/mine/index.json"));
        assertEquals(file, new JSONObject(nativeGot).getString("data"));
    }

    @Test
    public void setNavigationBarTitleAndThePullDownSwitches() {
        PageWebFragment page = tab("市场");
        app.bridge(page.getView(), "setNavigationBarTitle", "{\"title\":\"订单详情\"}");
        assertEquals("订单详情", page.titleToolBar.getText().toString());
        // An empty title falls back to "Belrimex".
        app.bridge(page.getView(), "setNavigationBarTitle", "\"\"");
        assertEquals("Belrimex", page.titleToolBar.getText().toString());
        app.bridge(page.getView(), "closePullDownRefresh", "{}");
        assertFalse(page.swipeLay.isEnabled());
        app.bridge(page.getView(), "openPullDownRefresh", "{}");
        assertTrue(page.swipeLay.isEnabled());
        // The spinner is turned on by hand so that stopPullDownRefresh has something to stop.
        page.swipeLay.setRefreshing(true);
        app.bridge(page.getView(), "stopPullDownRefresh", "{}");
        assertFalse(page.swipeLay.isRefreshing());
    }

    // ---- helpers ----

    private PageWebFragment tab(String name) {
        // The first call in a test creates the driver and launches main; later calls only switch
        // tabs on that same activity.
        if (main == null) {
            app = new AppDriver();
            main = app.launchMain();
        }
        return app.tab(main, name);
    }

    /** Sends the action as the page's JS does and returns the answer its callback gets. */
    private String call(PageWebFragment page, String action, String data) {
        // The count of scripts before the action marks where the answer must appear. waitFor polls
        // until that slice holds a callback answer, and the same slice is read once more to return
        // it.
        int from = scripts(page.getView()).size();
        app.bridge(page.getView(), action, data);
        app.waitFor(() -> answer(scripts(page.getView(), from)) != null);
        return answer(scripts(page.getView(), from));
    }

    /** A site page opened from the market tab: PageActivity showing it. */
    private PageActivity sub(String route) {
        // Always goes through the market tab, so main is launched if no tab was opened yet.
        PageWebFragment market = tab("市场");
        app.bridge(market.getView(), "navigateTo", q(SITE + route));
        return (PageActivity) app.current();
    }

    private void open(PageActivity act, String route) {
        // The route is opened from whatever page is on top, so it is pushed onto that activity's
        // stack.
        app.bridge(shown(act).getView(), "navigateTo", q(SITE + route));
    }

    private String browserUrl() {
        // Fails at once unless the browser is the current activity, so it is not read from the
        // wrong screen.
        assertTrue(app.current() instanceof CustomBrowserActivity);
        return app.current().getIntent().getStringExtra(Constant.PAGE_URL);
    }

    static List<PageWebFragment> pages(FragmentActivity act) {
        List<PageWebFragment> pages = new ArrayList<>();
        // Fragments still being removed are left out, so a page popped just before is not counted.
        for (Fragment f : act.getSupportFragmentManager().getFragments()) {
            if (f instanceof PageWebFragment && f.isAdded() && !f.isRemoving()) {
                pages.add((PageWebFragment) f);
            }
        }
        return pages;
    }

    /** How many times the page finished loading: the bridge's JS is injected each time. */
    static int bridgeLoads(PageWebFragment page) {
        int n = 0;
        for (String script : scripts(page.getView())) {
            // Each finished load injects the bridge's script once, so counting that text counts
            // loads.
            if (script.contains("window.WebViewJavascriptBridge = {")) {
                n++;
            }
        }
        return n;
    }

    static String q(String text) {
        // JSONObject.quote adds the quotes and escapes, turning plain text into a JSON string for
        // a bridge action's data.
        return JSONObject.quote(text);
    }

    /**
     * requestSystem is empty, requestData is an empty object, and an empty session string gives an
     * anonymous header.
     */
    static String request(String uri, String session) {
        return "{\"data\":{\"requestSystem\":\"\",\"requestUri\":\"" + uri + "\",\"requestData\":{}},\"header\":"
                + header(session) + "}";
    }

    /**
     * The imData object uses the uid for both _id and id and "sig-" plus the uid as usersign;
     * every other field is empty.
     */
    static String login(String session, String uid) {
        return "{\"header\":" + header(session) + ",\"imData\":{\"_id\":\"" + uid + "\",\"id\":\"" + uid
                + "\",\"account\":\"\",\"headpic\":\"\",\"imstatus\":1,\"username\":\"\",\"usersign\":\"sig-" + uid + "\"}}";
    }

    static String asset(String path) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            // With \A as the delimiter the whole stream is one token, so next() returns the entire
            // file; an empty file would make next() throw.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
