/*
 * Drives the app from the launcher with AppDriver and checks what each screen does. Most tests
 * first edit the JSON the server returns through AppDriver.serveData, then launch. They wait or
 * tap through the driver and assert on the activities, fragments, dialogs, toasts and WebView
 * loads that result. The driver is held in the app field, and tests that start the app a second
 * time replace it with a new one. Server state such as offline mode is switched through the static
 * AppDriver.server().
 */
package com.belrimex.www;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.belrimex.www.actadvert.AdvertActivity;
import com.belrimex.www.actbrowser.CustomBrowserActivity;
import com.belrimex.www.actguide.GuideActivity;
import com.belrimex.www.actmain.MainActivity;
import com.belrimex.www.actpage.PageActivity;
import com.belrimex.www.actsplash.SplashActivity;
import com.belrimex.www.data.Constant;
import com.belrimex.www.fragpageweb.PageWebFragment;
import com.belrimex.www.tim.tecent.conversation.ConversationFragment;
import com.belrimex.www.view.TabMenuView;
import com.belrimex.www.zww.WebViewPage;
import com.google.gson.JsonObject;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start path from the launcher (splash, guide, advert) and the main screen with its tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
    /**
     * Page paths used both as tab URLs and as link targets; tabTapShowsItsPageAndHidesTheOthers
     * expects the market tab's pageUrl to equal MARKET.
     */
    static final String MARKET = "/pages/belrimex/market/index";
    static final String MINE = "/pages/belrimex/mine/index";

    private AppDriver app = new AppDriver();

    // ---- 1. start ----

    @Test
    public void launcherGoesThroughTheSplashToTheConfiguredTabs() {
        // launchMain goes from the launcher through the splash to MainActivity. tabNames reads the
        // tab labels in layout order.
        MainActivity main = app.launchMain();
        assertEquals(Arrays.asList("首页", "市场", "消息", "我的"), tabNames(main));
        assertTrue(AppDriver.shown(main) instanceof HomeFragment2);
        // UMeng's common SDK found its asms library (com.umeng.umzid) and a share SDK it supports, and finished its init
        assertFalse(ShadowToast.showedToast("SDK 初始化失败，请检查是否集成umeng-asms-1.2.X.aar库。"));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(UMConfigure.getInitStatus());
    }

    @Test
    public void splashStopsOnAnOldConfigurationAndRetriesAfterANetworkFailure() {
        // With bottomNav set to "0", the splash shows the old-configuration dialog instead of
        // continuing.
        AppDriver.serveData(d -> nav(d).addProperty("bottomNav", "0"));
        Activity splash = app.launch();
        app.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(AppDriver.texts(ShadowDialog.getLatestDialog()).contains("当前应用配置版本过旧，无法进入应用"));
        app.tap(ShadowDialog.getLatestDialog(), "退出");
        assertTrue(splash.isFinishing());
        // After the exit button, the splash is finishing and no activity is left in front.
        assertNull(app.current());

        app = new AppDriver();
        AppDriver.server().offline(true);
        app.launch();
        // The dialog from the first launch can still be the latest one, so the wait also requires
        // the retry text before reading this new dialog.
        app.waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && AppDriver.texts(ShadowDialog.getLatestDialog()).contains("重试"));
        assertTrue(AppDriver.texts(ShadowDialog.getLatestDialog()).contains("网络连接失败，请检查网络后重试"));
        assertTrue(app.current() instanceof SplashActivity);
        // The server is put back online before the retry tap, so the second attempt succeeds and
        // reaches MainActivity.
        AppDriver.server().offline(false);
        app.tap(ShadowDialog.getLatestDialog(), "重试");
        app.until(MainActivity.class);
    }

    /** A configuration lacking a part says so; a module whose download fails holds up no start and stays unrecorded, to be fetched again. */
    @Test
    public void aBrokenConfigurationSaysSoAndAFailedModuleDownloadStillStarts() {
        // Removing statusBar from the app section is enough to trigger the broken-configuration
        // dialog.
        AppDriver.serveData(d -> d.getAsJsonObject("app").remove("statusBar"));
        app.launch();
        app.waitFor(() -> ShadowDialog.getLatestDialog() != null && AppDriver.texts(ShadowDialog.getLatestDialog()).contains("应用配置有误，请稍后重试"));

        app = new AppDriver();
        // Adds a module whose folder cannot be downloaded; the start must still reach
        // MainActivity.
        AppDriver.serveData(d -> {
            JsonObject module = new JsonObject();
            module.addProperty("module", "shop");
            module.addProperty("version", "2");
            module.addProperty("folder", "gone");
            d.getAsJsonObject("appSources").getAsJsonArray("app").add(module);
        });
        app.launchMain();
        // Had the download succeeded, version_shop would read "2". The default passed here is "0",
        // so the assertion holds whether the key is absent or stored as "0".
        assertEquals("0", com.belrimex.www.utils.SharedPreferencesUtil.getString(RuntimeEnvironment.getApplication(), "version_shop", "0"));
    }

    // ---- 2. guide ----

    @Test
    public void guidePagesThroughItsPicturesToTheMainScreenOnlyOnFirstInstall() {
        // Two pictures are configured, yet the pager reports three pages, so the count is not just
        // the picture count.
        AppDriver.serveData(d -> d.getAsJsonObject("app").addProperty("guidePage", "guide/guide1.png,guide/guide2.png"));
        app.launch();
        GuideActivity guide = app.until(GuideActivity.class);
        assertEquals(3, ((ViewPager) guide.findViewById(R.id.viewpager_guideAct)).getAdapter().getCount());
        tapLastGuidePage(guide);
        assertTrue(next() instanceof MainActivity);

        // The second launch skips the guide because it only appears on first install.
        app.launch();
        assertTrue(next() instanceof MainActivity);
    }

    @Test
    public void guideGoesOnToTheAdvertWhenOneIsSet() {
        AppDriver.serveData(d -> {
            d.getAsJsonObject("app").addProperty("guidePage", "guide/guide1.png");
            d.getAsJsonObject("app").addProperty("adPage", "ad/ad.png");
        });
        app.launch();
        tapLastGuidePage(app.until(GuideActivity.class));
        AdvertActivity advert = (AdvertActivity) next();
        // The relative adPage path reaches the advert with the host prefixed, turning "ad/ad.png"
        // into the full http URL checked here.
        assertEquals("http://cdn.app.sitehost.example/ad/ad.png",
                advert.getIntent().getBundleExtra(Constant.XZ_BUNDLE).getString("adPage"));
    }

    // ---- 3. advert ----

    @Test
    public void advertTapOpensItsLinkAsAnAppPage() {
        AdvertActivity advert = advert(MARKET);
        // The skip label starts its countdown at 3.
        assertTrue(AppDriver.texts(advert.getWindow().getDecorView()).contains("跳过 3"));
        advert.findViewById(R.id.image_advertAct).performClick();
        PageActivity page = app.until(PageActivity.class);
        Bundle bundle = page.getIntent().getBundleExtra(Constant.XZ_PAGE_BUNDLE);
        assertEquals(MARKET, bundle.getString(Constant.PAGE_URL));
        // The page bundle marks that it was opened from the advert.
        assertTrue(bundle.getBoolean("fromAdAct"));
    }

    @Test
    public void advertLinkElsewhereOpensTheBrowserAndSkipOrCountdownLeadToMain() {
        advert("http://news.example.com/a").findViewById(R.id.image_advertAct).performClick();
        CustomBrowserActivity browser = app.until(CustomBrowserActivity.class);
        assertEquals("http://news.example.com/a", browser.getIntent().getStringExtra(Constant.PAGE_URL));
        assertTrue(browser.getIntent().getBooleanExtra(Constant.XZ_FROM_ADVERT, false));

        app = new AppDriver();
        // Tapping the skip label ends the advert early.
        app.tap(advert(MARKET).getWindow().getDecorView(), "跳过 3");
        app.until(MainActivity.class);

        app = new AppDriver();
        AdvertActivity advert = advert(MARKET);
        // Moving the main looper clock 2 s turns the label from 3 to 1; one more second ends the
        // countdown and opens MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(AppDriver.texts(advert.getWindow().getDecorView()).contains("跳过 1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        app.until(MainActivity.class);
    }

    // ---- 4. main screen ----

    @Test
    public void tabTapShowsItsPageAndHidesTheOthers() {
        MainActivity main = app.launchMain();
        Fragment home = AppDriver.shown(main);
        // Without bulgeMenu in the configuration, the special tab stays hidden.
        assertEquals(View.GONE, main.specialTab.getVisibility());
        PageWebFragment market = app.tab(main, "市场");
        assertEquals(MARKET, market.pageUrl);
        assertTrue(home.isHidden());
        Fragment chat = app.tab(main, "消息");
        assertTrue(chat instanceof ConversationFragment);
        assertTrue(market.isHidden());
        // Going back to the first tab returns the same fragment instance, so tabs are hidden and
        // shown rather than recreated.
        assertEquals(home, app.tab(main, "首页"));
        assertTrue(chat.isHidden());
    }

    @Test
    public void activeItemIsShownFirstSpareTabsHideAndTheBulgeButtonOpensItsLink() {
        AppDriver.serveData(d -> {
            JsonObject nav = nav(d);
            // Drops the fourth item and marks item 1 as active. That leaves three tabs with market
            // shown first, and turns on the bulge button linked to MINE.
            nav.getAsJsonArray("items").remove(3);
            nav.getAsJsonArray("items").get(0).getAsJsonObject().addProperty("active", "0");
            nav.getAsJsonArray("items").get(1).getAsJsonObject().addProperty("active", "1");
            nav.addProperty("bulgeMenu", "1");
            nav.addProperty("bulgeMenuPic", "icons/chat.png");
            nav.addProperty("bulgeMenuLink", MINE);
        });
        MainActivity main = app.launchMain();
        assertEquals(Arrays.asList("首页", "市场", "消息"), tabNames(main));
        assertEquals(MARKET, ((PageWebFragment) AppDriver.shown(main)).pageUrl);
        assertEquals(View.VISIBLE, main.specialTab.getVisibility());
        main.specialTab.performClick();
        app.settle();
        // The bulge button shows a page for its link even though no remaining tab carries MINE.
        assertEquals(MINE, ((PageWebFragment) AppDriver.shown(main)).pageUrl);
    }

    // ---- 5. unread badge ----

    @Test
    public void loginRefreshesTheUnreadBadge() {
        MainActivity main = app.launchMain();
        TextView badge = main.findViewById(R.id.tvNot);
        // The unread badge stays hidden until a user is logged in.
        assertEquals(View.GONE, badge.getVisibility());
        app.login(main, AppDriver.WANGWU);
        app.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        // With the default data, this user has 12 unread messages.
        assertEquals("12", badge.getText().toString());
    }

    @Test
    public void unreadBadgeIsCappedAt99AndHiddenAtZero() {
        // Gives the third user 150 unread messages; the badge shows "99" instead of the full
        // number.
        AppDriver.serveData(d -> d.getAsJsonArray("users").get(2).getAsJsonObject().addProperty("unread", 150));
        MainActivity main = app.launchMain();
        TextView badge = main.findViewById(R.id.tvNot);
        app.login(main, AppDriver.WANGWU);
        app.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("99", badge.getText().toString());
        // Switching to LISI must hide the badge again.
        app.login(main, AppDriver.LISI);
        app.waitFor(() -> badge.getVisibility() == View.GONE);
    }

    // ---- 6. home tip ----

    @Test
    public void homeTipShowsAndItsButtonOpensTheLink() {
        app.launchMain();
        // The home tip dialog appears on its own after the launch.
        app.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(tip).containsAll(Arrays.asList("周末市集开张啦，欢迎来逛！", "去看看")));
        app.tap(tip, "去看看");
        // The tip's button dismisses the dialog before opening its link in a WebViewPage.
        assertFalse(tip.isShowing());
        assertEquals(MARKET, app.until(WebViewPage.class).getIntent().getStringExtra("url"));
    }

    // ---- 7. update check ----

    @Test
    public void newerServerVersionShowsTheUpdateDialog() {
        // The served versionCode "2" counts as newer than the installed app; versionName 1.0.1
        // appears in the title.
        AppDriver.serveData(d -> setup(d, "2", "false"));
        app.launchMain();
        AlertDialog dialog = updateDialog();
        assertEquals("发现最新版本(v1.0.1)，是否更新", shadowOf(dialog).getTitle().toString());
        assertEquals("修复已知问题", shadowOf(dialog).getMessage().toString());
        assertEquals("下次再说", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void forcedUpdateCannotBePutOffAndTheSameVersionAsksNothing() {
        AppDriver.serveData(d -> setup(d, "2", "true"));
        app.launchMain();
        AlertDialog dialog = updateDialog();
        assertEquals("新版本(v1.0.1)发布，请更新后再使用", shadowOf(dialog).getTitle().toString());
        // A forced update hides the put-off button and cannot be cancelled, so the dialog cannot
        // be dismissed.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());

        app = new AppDriver();
        // Clears the dialog kept from the first half so the later null check covers only this
        // launch.
        ShadowAlertDialog.reset();
        app.launchMain();
        // Gives the delayed check the same time as updateDialog, plus two settle passes, before
        // concluding that no dialog appeared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        app.settle();
        app.settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    // ---- 8. push link ----

    @Test
    public void pushLinkOpensWebViewPageOnCreateAndOnNewIntent() {
        // Finishes the first MainActivity so the push intent creates a new one and goes through
        // onCreate.
        app.launchMain().finish();
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("jump_url", MARKET);
        app.start(push);
        webViewPage(MARKET);
        // The new MainActivity is stopped behind the WebViewPage it opened, so it is picked from
        // the STOPPED stage.
        Activity main = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.STOPPED).stream()
                .filter(a -> a instanceof MainActivity).findFirst().get();
        // Copies the push intent and overrides jump_url to exercise onNewIntent with a second
        // link.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, new Intent(push).putExtra("jump_url", MINE));
        webViewPage(MINE);
    }

    // ---- 9. back ----

    @Test
    public void backTwiceWithinTwoSecondsLeavesOnceShowsTheToast() throws InterruptedException {
        MainActivity main = app.launchMain();
        // Counts toasts from this point on, since the launch may already have shown some.
        int toasts = ShadowToast.shownToastCount();
        main.onBackPressed();
        // The first press shows a toast. After more than two seconds of real time, the second
        // press counts as a first press again and shows another toast; the third press comes
        // within the window and finishes. That makes two toasts.
        Thread.sleep(2100);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        app.settle();
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
    }

    // ---- 10. results of sub-pages ----

    @Test
    public void subPageResultsSwitchTabOrReloadTheTab() {
        MainActivity main = app.launchMain();
        PageWebFragment market = app.tab(main, "市场");
        market.onButtonPressed(MINE, "");
        // The bridge call backToHome with selectNumber 3 returns to main on the zero-based fourth
        // tab, 我的, whose page is MINE.
        app.bridge(AppDriver.shown(app.until(PageActivity.class)).getView(), "backToHome", "{\"selectNumber\":3}");
        assertEquals(main, app.current());
        PageWebFragment mine = AppDriver.shown(main);
        assertEquals(MINE, mine.pageUrl);

        // Waits until the tab has loaded once, so there is a load to compare against.
        app.waitFor(() -> lastLoad(mine) != null);
        ShadowWebView.LoadDataWithBaseURL before = lastLoad(mine);
        mine.onButtonPressed(MARKET, "");
        app.bridge(AppDriver.shown(app.until(PageActivity.class)).getView(), "backAndFresh", "{}");
        assertEquals(main, app.current());
        // backAndFresh reloads the tab, and the fresh load is a new record, so a reference
        // comparison is enough.
        app.waitFor(() -> lastLoad(mine) != before);
    }

    // ---- helpers ----

    private static JsonObject nav(JsonObject data) {
        return data.getAsJsonObject("app").getAsJsonObject("nav");
    }

    /**
     * Sets the served version fields as strings, the way the rest of the served data carries them.
     */
    private static void setup(JsonObject data, String versionCode, String force) {
        JsonObject set = data.getAsJsonObject("setup").getAsJsonObject("appSet");
        set.addProperty("versionCode", versionCode);
        set.addProperty("versionName", "1.0.1");
        set.addProperty("isForce", force);
    }

    /**
     * This is null until the page's WebView has received a loadDataWithBaseURL call.
     */
    private static ShadowWebView.LoadDataWithBaseURL lastLoad(Fragment page) {
        return shadowOf(AppDriver.webView(page.getView())).getLastLoadDataWithBaseURL();
    }

    /**
     * Configures an advert picture with the given link, launches, and waits until the splash has
     * moved on to the AdvertActivity.
     */
    private AdvertActivity advert(String adLink) {
        AppDriver.serveData(d -> {
            d.getAsJsonObject("app").addProperty("adPage", "ad/ad.png");
            d.getAsJsonObject("app").addProperty("adLink", adLink);
        });
        app.launch();
        return app.until(AdvertActivity.class);
    }

    private void webViewPage(String url) {
        // Checks both the activity type and its url extra, so an earlier WebViewPage showing
        // another link does not satisfy the wait.
        app.waitFor(() -> app.current() instanceof WebViewPage && url.equals(app.current().getIntent().getStringExtra("url")));
    }

    /** The screen the splash (or the guide) went on to. */
    private Activity next() {
        // Waits until the front activity is neither the splash nor the guide, whatever it turns
        // out to be.
        app.waitFor(() -> !(app.current() instanceof SplashActivity) && !(app.current() instanceof GuideActivity));
        return app.current();
    }

    private void tapLastGuidePage(GuideActivity guide) {
        ViewPager pager = guide.findViewById(R.id.viewpager_guideAct);
        // Steps through the pages without smooth scrolling until the pager is on its last page.
        for (int i = 1; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
        }
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Clicks every attached page that has a click listener, then settles so the resulting
            // activity start takes effect.
            if (pager.getChildAt(i).hasOnClickListeners()) {
                pager.getChildAt(i).performClick();
            }
        }
        app.settle();
    }

    private AlertDialog updateDialog() {
        // Moves the main looper clock 1.3 s ahead so that a delayed post can run before the wait
        // for the update dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        app.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static List<String> tabNames(MainActivity main) {
        List<String> names = new ArrayList<>();
        // Looks only at direct children of tabLayout and keeps the TabMenuView ones; any other
        // children add no names.
        for (int i = 0; i < main.tabLayout.getChildCount(); i++) {
            if (main.tabLayout.getChildAt(i) instanceof TabMenuView) {
                names.addAll(AppDriver.texts(main.tabLayout.getChildAt(i)));
            }
        }
        return names;
    }
}
